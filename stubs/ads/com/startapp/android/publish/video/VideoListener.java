// Stand-in for the ad SDK: no ad ever loads.
package com.startapp.android.publish.video;

public interface VideoListener {
	void onVideoCompleted();
}
