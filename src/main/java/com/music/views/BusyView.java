/*
 * A full-size overlay inflated from the busy_progress layout. Because it is clickable, it consumes
 * touches so the views beneath it do not receive them while it is shown.
 */
package com.music.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.musicforyoutube.R;

public class BusyView extends FrameLayout {

	@SuppressLint("InflateParams") 
	public BusyView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.busy_progress, this);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setClickable(true);		
	}

}
