/*
 * A DrawerLayout that always measures itself at exactly the size its parent offers.
 */
package com.music.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class SlideMenu extends DrawerLayout {

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Rewrites both specs to EXACTLY, keeping the given size, so the drawer fills that size even
	 * when the parent passes AT_MOST. With UNSPECIFIED, whatever size the spec carries is used as
	 * is.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  int width = MeasureSpec.getSize(widthMeasureSpec);
	  int height = MeasureSpec.getSize(heightMeasureSpec);
	  
	  widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	  heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
