/*
 * Plain holder of the values VersionUpdater reads from app1x.xml: data versions, ad unit ids and
 * switches, and the app-update prompt. It has no logic of its own, and callers read and change its
 * public fields directly.
 */
package unnamed;

/**
 * The versions, links and ad switches of app1x.xml, as VersionUpdater reads them.
 */
public class VersionInfo {
	public String Version;
	public String SignalVersion;
	public String MusicDataVersion;
	public String ArtistDataVersion;
	public String PopupAdVersion;
	public String ParseCodeVersion;
	public String YoutubeLink;
	public String AdsId;
	public String AdmobAdUnitId;
	public String AdmobIntersitialAdUnitId;
	public String FANBannerId;
	public String FANIntersitialId;
	public String BannerTypes;
	/**
	 * Changed at run time too: LibraryJobTest sets it to 0 on the live instance before a tap that
	 * plays a song.
	 */
	public int ShowAdsInRunningTime;
	public int ShowAdsInRunningRepeatTime;
	public boolean ShowBannerAds;
	public boolean ShowIntersitialAdsWhenExit;
	public boolean ShowIntersitialAdsWhenStart;
	public boolean ShowRewardedVideoWhenExit;
	public boolean ShowRewardedVideoWhenStart;
	public String AdsBannerTypeWhenRunning;
	public String AdsIntersitialTypeWhenRunning;
	public boolean ShowUpdateApp;
	public String AppVersion;
	public String AppLink;
	public String UpdateAppMsg;
	public String UpdateAppTitle;
	public String SupportEmail;
	public boolean EnableDownload;
}
