/*
 * Shows a banner ad strip when banner ads are enabled, cycling through a comma-separated list of
 * ad network types from the version info. A cursor picks the next type on each attempt. After a
 * failure the strip is cleared, and the next type is tried five seconds later.
 */
package com.music.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.music.MainActivity;
import com.musicforyoutube.R;
import com.startapp.android.publish.banner.Banner;

import unnamed.AdConfig;
import unnamed.AppStateManager;
import unnamed.AppUtils;

public class AdsViewBanner extends RelativeLayout {

	public static final String ADVIEW_TYPE_SOMAATO_BANNER = "smaato";
	public static final String ADVIEW_TYPE_STARTAPP_BANNER = "startapp";
	public static final String ADVIEW_TYPE_ADMOB_BANNER = "admob";
	View mBannerView;

	/**
	 * Index into bannerTypes of the type shown last.
	 */
	int mBannerCursor;
	String[] bannerTypes;

	public AdsViewBanner(Context context) {
		super(context);
		try {
			if (AdConfig.isShowBannerAds()) {
				setBackgroundColor(MainActivity.getInstance().getResources()
								.getColor(R.color.background_ads_banner));
				removeAllViews();
				if (!AppUtils.isNullOrEmpty(AppStateManager.getVersionInfo().BannerTypes)) {
					setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));

					// Splits on commas without trimming, so "startapp,admob" gives two entries but
					// " admob" would not match a constant.
					bannerTypes = AppStateManager.getVersionInfo().BannerTypes.split("[,]");
					setGravity(Gravity.CENTER_HORIZONTAL);

					// Starts at -1 so the first runNextAds moves it to index 0.
					mBannerCursor=-1;
					runNextAds();
				}
			}
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}

	/**
	 * Only the StartApp type adds a view. Other types leave the strip empty.
	 */
	void showAdsByType(String type) {
		// StartApp Banner:
		if (ADVIEW_TYPE_STARTAPP_BANNER.equals(type)) {
			addView(new Banner(getContext()));
		}
	}

	void runNextAds() {
		if (bannerTypes.length == 0)
			return;
		// Wraps round-robin: with two types, index 1 advances to 2 and resets to 0.
		mBannerCursor++;
		if (mBannerCursor >= bannerTypes.length)
			mBannerCursor = 0;
		String type = bannerTypes[mBannerCursor];
		try {
			showAdsByType(type);
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}

	void onAdLoadFailed() {
		// Clears now and retries after 5000 ms, both posted on the UI loop.
		MainActivity.getInstance().runInNextLoopUI(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
			}
		}, 0);

		MainActivity.getInstance().runInNextLoopUI(new Runnable() {
			@Override
			public void run() {
				runNextAds();
			}
		}, 5000);
	}
}
