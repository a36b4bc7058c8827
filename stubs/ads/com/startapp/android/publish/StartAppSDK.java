// Stand-in for the ad SDK: no ad ever loads.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String appId) {
	}
}
