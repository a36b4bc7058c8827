// Stand-in for the ad SDK: no ad ever loads.
package com.startapp.android.publish;

public class Ad {
	public String getErrorMessage() {
		return "No ad in this build";
	}
}
