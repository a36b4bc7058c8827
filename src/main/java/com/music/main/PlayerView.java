package com.music.main;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout with only the context constructor.
 */
public class PlayerView extends FrameLayout {

	public PlayerView(Context context) {
		super(context);
	}

}
