// Stand-in for the ad SDK: no ad ever loads.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/**
 * An empty view: no ad loads, so it takes no room.
 */
public class Banner extends View {
	public Banner(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
