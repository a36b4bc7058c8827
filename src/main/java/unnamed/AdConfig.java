/*
 * Answers the ad questions from the version info that AppStateManager holds. Each getter reads
 * that info afresh, so it reflects whatever is current when called. The banner and interstitial
 * checks compare the running type with fixed strings, so both can be false when the type names
 * neither network. Calling equals on the constant also gives false for a null type.
 */
package unnamed;

import com.music.MainActivity;
import com.startapp.android.publish.StartAppSDK;

/**
 * The ad switches, read from the version info (app1x.xml). The running banner and interstitial
 * types name the network: "startapp" or "fan".
 */
public class AdConfig {
	/**
	 * Matched exactly, including case, against the type text in the version info.
	 */
	private static final String ADS_TYPE_STARTAPP = "startapp";
	private static final String ADS_TYPE_FAN = "fan";

	public static boolean isShowBannerAds() {
		return AppStateManager.getVersionInfo().ShowBannerAds;
	}

	public static boolean isStartAppBannerAdsShowInRunning() {
		return ADS_TYPE_STARTAPP.equals(AppStateManager.getVersionInfo().AdsBannerTypeWhenRunning);
	}

	public static boolean isFANBannerAdsShowInRunning() {
		return ADS_TYPE_FAN.equals(AppStateManager.getVersionInfo().AdsBannerTypeWhenRunning);
	}

	public static boolean isStartAppIntersitialAdsShowInRunning() {
		return ADS_TYPE_STARTAPP.equals(AppStateManager.getVersionInfo().AdsIntersitialTypeWhenRunning);
	}

	public static boolean isFANIntersitialAdsShowInRunning() {
		return ADS_TYPE_FAN.equals(AppStateManager.getVersionInfo().AdsIntersitialTypeWhenRunning);
	}

	public static boolean isShowRewardedVideoWhenStart() {
		return AppStateManager.getVersionInfo().ShowRewardedVideoWhenStart;
	}

	public static boolean isShowRewardedVideoWhenExit() {
		return AppStateManager.getVersionInfo().ShowRewardedVideoWhenExit;
	}

	public static boolean isShowIntersitialAdsWhenExit() {
		return AppStateManager.getVersionInfo().ShowIntersitialAdsWhenExit;
	}

	public static boolean isShowUpdateApp() {
		return AppStateManager.getVersionInfo().ShowUpdateApp;
	}

	/**
	 * Registers the StartApp id (AdsId) with the SDK.
	 */
	public static void registerAds() {
		// Uses whatever MainActivity.getInstance() returns, so the activity must already exist.
		StartAppSDK.init(MainActivity.getInstance(), AppStateManager.getVersionInfo().AdsId);
	}
}
