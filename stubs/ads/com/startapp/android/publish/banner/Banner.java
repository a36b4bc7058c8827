// Stand-in for the ad SDK: no ad ever loads.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/**
 * An empty view.
 */
public class Banner extends View {
	public Banner(Context context) {
		super(context);
	}
}
