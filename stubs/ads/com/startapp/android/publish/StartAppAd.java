// Stand-in for the ad SDK: no ad ever loads.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.video.VideoListener;

/**
 * A load reports its failure on the main looper; the ad is never ready and showing does nothing.
 */
public class StartAppAd extends Ad {
	public enum AdMode {
		REWARDED_VIDEO
	}

	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	public void loadAd(AdEventListener listener) {
		loadAd(null, listener);
	}

	public void loadAd(AdMode mode, final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailedToReceiveAd(StartAppAd.this);
			}
		});
	}

	public void showAd() {
	}

	public boolean isReady() {
		return false;
	}

	public void onResume() {
	}

	public void onBackPressed() {
	}

	public void setVideoListener(VideoListener listener) {
	}
}
