/*
 * Compares a newly fetched version XML with the current one and downloads the signal config, parse
 * code and house-ads settings when their versions changed, while also choosing between the update
 * prompt, rate prompt and interstitial. The new XML is first saved under Caches. Two static flags
 * record whether the signal and the parse code are current; each successful download sets its flag
 * and calls updateNewVersion, which acts only once both are set. It then renames the cached file,
 * reloads the version info and refreshes the player, and also the genre data if the music-data
 * version changed.
 */
package unnamed;

import com.music.MainActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionUpdater
{	
	private static boolean _isSignalDownloaded;
	private static boolean _isParseCodeDownloaded;
	private static boolean _isHaveNewMusicData;
	private static boolean _isHaveNewParseCode;
	public static void processUpdateVersion(String content)
	{
		// Saved under Caches rather than over app1x.xml, so the stored file keeps describing the
		// old versions until updateNewVersion renames this copy.
		String filenamePath = AppUtils.combinePaths("Caches", "app1x.xml");
		FileUtils.saveFile(content.getBytes(), AppConstants.FOLDER_APP, filenamePath);
		VersionInfo verLatest = getVersionInfo(content);
		if (verLatest != null)
		{
			VersionInfo verCurrent = AppStateManager.getVersionInfo();
			
			String url;
			// Cleared before any download starts: a download may finish before the next line runs.
			_isSignalDownloaded = false;
			_isParseCodeDownloaded = false;
			// check signal
			if (!verLatest.SignalVersion.equals(verCurrent.SignalVersion))
			{
				url = AppUtils.buildUrlNoCache(AppUtils.combinePaths("http://media-host.example/xml/music", "config.xml"));
				AppUtils.download(downloadSignalCompleted, url);
			}
			else
			{
				_isSignalDownloaded = true;
			}
			
			// Only recorded here; the genre refresh waits for updateNewVersion, after the new file
			// is in place.
			_isHaveNewMusicData = !verLatest.MusicDataVersion.equals(verCurrent.MusicDataVersion);
			
			// check parse code
			if (!verLatest.ParseCodeVersion.equals(verCurrent.ParseCodeVersion))
			{
				// Attempt counter for the parse-code listener. Starting at 1, a first failure
				// raises it to 2 and retries, and a second raises it to 3 and retries. A third
				// failure stops, so there are three attempts at most.
				AppStateManager.mNumOfRetryDownloadCode = 1;
				url = AppUtils.buildUrlNoCache(AppUtils.combinePaths("https://media-host.example/xml/common", "parse_code.txt"));
				AppUtils.download(downloadParseCodeCompleted, url);
			}
			else
			{
				_isParseCodeDownloaded = true;
			}
			
			// True when the parse code still waits on a download at this point.
			_isHaveNewParseCode = !_isParseCodeDownloaded;
			
			// check update app
			boolean isShowPopUpAds = true;	
			// Example: with a latest AppVersion of "2.05" and AdConfig allowing it, the update
			// dialog shows and the interstitial is suppressed. Otherwise the rate prompt runs, and
			// the interstitial shows only if showRateAndReview returns false.
			if (!"2.04".equals(verLatest.AppVersion) && AdConfig.isShowUpdateApp())
			{
				AppStateManager.showUpdateNewApp();
				isShowPopUpAds = false;
			}
			else
			{
				isShowPopUpAds = !AppStateManager.showRateAndReview();
			}
			
			if (isShowPopUpAds)
			{
				MainActivity.getInstance().showIntersitialAds(true);
			}

			
			
			// check housead
			if (!verLatest.PopupAdVersion.equals(verCurrent.PopupAdVersion))
			{
				url = AppUtils.combinePaths("http://media-host.example/xml/music", "houseAdsSettings.xml");
				AppUtils.download(downloadHouseAdsCompleted, url);
			}
			else
			{
				// With no new house-ads version, the settings already on the device are used at
				// once.
				AppStateManager.doShowHouseAds();
			}
			
			// Called here as well because both flags may already be true when neither download was
			// needed, and then no listener would trigger the swap.
			updateNewVersion();
		}
	}
	
	private static void updateNewVersion()
	{
		String oldFilenamePath = AppUtils.combinePaths("Caches", "app1x.xml");
		// Whichever of the two downloads finishes last performs the swap; if either never
		// succeeds, the new XML stays under Caches.
		if (_isSignalDownloaded && _isParseCodeDownloaded)
		{
			if (FileUtils.rename(AppConstants.FOLDER_APP, oldFilenamePath, "app1x.xml"))
			{
				// update config
				AppStateManager.mVersionInfo = getVersionInfo();
				MainActivity.getInstance().updatePlayerLayout();
				if (_isHaveNewMusicData)
				{
					// This runs on a download thread, and the refresh touches views.
					MainActivity.getInstance().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							MainActivity.getInstance().updateNewGenreData(false);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Reads the stored app1x.xml first. If it exists but cannot be parsed, it is deleted, so later
	 * calls go straight to the bundled resource copy, which is then parsed and returned (null if
	 * that also fails).
	 */
	public static VersionInfo getVersionInfo()
	{
		VersionInfo versionInfo;
		String content = FileUtils.readFileAsString(AppConstants.FOLDER_APP, "app1x.xml");
		if (!AppUtils.isNullOrEmpty(content))
		{
			versionInfo = getVersionInfo(content);
			if (versionInfo != null)
			{
				return versionInfo;
			}
			else
			{
				FileUtils.removeFile(AppConstants.FOLDER_APP, "app1x.xml");
			}
		}

		content = FileUtils.readResourceAsString("app1x.xml");
		return getVersionInfo(content);
	}

	/**
	 * Every tag read here must be present: a missing one makes item(0) null, the following
	 * getAttribute throws, and the catch returns null instead of a partial object. If
	 * parseDocument returns null, an empty VersionInfo comes back. Yes/no settings are true only
	 * for the exact value "yes", so "Yes" reads as false.
	 */
	public static VersionInfo getVersionInfo(String content)
	{
		VersionInfo info = null;
		try
		{
			info = new VersionInfo();
			Document doc = XmlUtils.parseDocument(content);
			if (doc != null)
			{
				info.Version = ((Element) doc.getElementsByTagName("Version").item(0)).getAttribute("value");
				info.SignalVersion = ((Element) doc.getElementsByTagName("SignalVersion").item(0)).getAttribute("value");
				info.MusicDataVersion = ((Element) doc.getElementsByTagName("MusicDataVersion").item(0)).getAttribute("value");
				info.ArtistDataVersion = ((Element) doc.getElementsByTagName("ArtistDataVersion").item(0)).getAttribute("value");
				info.PopupAdVersion = ((Element) doc.getElementsByTagName("PopupAdVersion").item(0)).getAttribute("value");
				info.ParseCodeVersion = ((Element) doc.getElementsByTagName("ParseCodeVersion").item(0)).getAttribute("value");
				
				info.YoutubeLink = ((Element) doc.getElementsByTagName("YoutubeLink").item(0)).getAttribute("value");
				info.AdsId = ((Element) doc.getElementsByTagName("AdsId").item(0)).getAttribute("value");
				info.AdmobAdUnitId = ((Element) doc.getElementsByTagName("AdmobAdUnitId").item(0)).getAttribute("value");
				info.AdmobIntersitialAdUnitId = ((Element) doc.getElementsByTagName("AdmobIntersitialAdUnitId").item(0)).getAttribute("value");
				info.FANBannerId = ((Element) doc.getElementsByTagName("FANBannerId").item(0)).getAttribute("value");
				info.FANIntersitialId = ((Element) doc.getElementsByTagName("FANIntersitialId").item(0)).getAttribute("value");
				info.BannerTypes = ((Element) doc.getElementsByTagName("BannerTypes").item(0)).getAttribute("value");
				info.ShowAdsInRunningTime = AppUtils.getInt(((Element) doc.getElementsByTagName("ShowAdsInRunningTime").item(0)).getAttribute("value"), 10000);
				info.ShowAdsInRunningRepeatTime = AppUtils.getInt(((Element) doc.getElementsByTagName("ShowAdsInRunningRepeatTime").item(0)).getAttribute("value"), 300000);
				info.ShowBannerAds = ((Element) doc.getElementsByTagName("ShowBannerAds").item(0)).getAttribute("value").equals("yes");
				info.ShowIntersitialAdsWhenExit = ((Element) doc.getElementsByTagName("ShowIntersitialAdsWhenExit").item(0)).getAttribute("value").equals("yes");
				info.ShowIntersitialAdsWhenStart = ((Element) doc.getElementsByTagName("ShowIntersitialAdsWhenStart").item(0)).getAttribute("value").equals("yes");
				info.ShowRewardedVideoWhenExit = ((Element) doc.getElementsByTagName("ShowRewardedVideoWhenExit").item(0)).getAttribute("value").equals("yes");
				info.ShowRewardedVideoWhenStart = ((Element) doc.getElementsByTagName("ShowRewardedVideoWhenStart").item(0)).getAttribute("value").equals("yes");
				info.AdsBannerTypeWhenRunning = ((Element) doc.getElementsByTagName("AdsBannerTypeWhenRunning").item(0)).getAttribute("value");
				info.AdsIntersitialTypeWhenRunning = ((Element) doc.getElementsByTagName("AdsIntersitialTypeWhenRunning").item(0)).getAttribute("value");	
				info.ShowUpdateApp = ((Element) doc.getElementsByTagName("ShowUpdateApp").item(0)).getAttribute("value").equals("yes");
				info.AppVersion = ((Element) doc.getElementsByTagName("AppVersion").item(0)).getAttribute("value");
				info.AppLink = ((Element) doc.getElementsByTagName("AppLink").item(0)).getAttribute("value");			
				info.UpdateAppMsg = ((Element) doc.getElementsByTagName("UpdateAppMsg").item(0)).getAttribute("value");
				info.UpdateAppTitle = ((Element) doc.getElementsByTagName("UpdateAppTitle").item(0)).getAttribute("value");
				info.SupportEmail = ((Element) doc.getElementsByTagName("SupportEmail").item(0)).getAttribute("value");
				
				info.EnableDownload = ((Element) doc.getElementsByTagName("EnableDownload").item(0)).getAttribute("value").equals("yes");
			}
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
			info = null;
		}
		return info;
	}
	
	/**
	 * Prefers the named file in the app folder and falls back to the bundled resource only when
	 * the stored one is missing or empty.
	 */
	public static String getVersion(String fileName)
	{
		String content = FileUtils.readFileAsString(AppConstants.FOLDER_APP, fileName);
		if (!AppUtils.isNullOrEmpty(content))
		{
			return getVersionByContent(content);
		}
	
		content = FileUtils.readResourceAsString(fileName);
		return getVersionByContent(content);
	}
	
	/**
	 * Returns the value attribute of the first Version tag. It returns "1" when the content cannot
	 * be parsed, the parser gives no document, or no Version tag exists.
	 */
	public static String getVersionByContent(String content)
	{
		String version = "1";
		try
		{
			Document doc = XmlUtils.parseDocument(content);
			if (doc != null)
			{
				NodeList entries = doc.getElementsByTagName("Version");
				if (entries.getLength() > 0)
				{
					version = ((Element) entries.item(0)).getAttribute("value");
				}
			}
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return version;
	}
	
	/**
	 * Builds a CountryInfo from the Name and Code attributes; the catch turns any exception, such
	 * as a null element, into a null result.
	 */
	public static CountryInfo Populate(Element el)
	{
		CountryInfo country = null;
		try
		{		
			country = new CountryInfo();
			country.name = el.getAttribute("Name");
			country.code = el.getAttribute("Code");
		}
		catch (Throwable e)
		{
			country = null;
		}
		return country;
	}	
	
	/**
	 * Text of the first descendant with that tag; throws a NullPointerException when none exists.
	 */
	private static String getContentByNodeName(Element el, String nodeName)
	{
		return el.getElementsByTagName(nodeName).item(0).getTextContent();	
	}
	
	/**
	 * On completion the raw bytes are stored as houseAdsSettings.xml before the ads are shown. A
	 * failure still shows house ads, using whatever settings are already stored.
	 */
	private static DownloadListener downloadHouseAdsCompleted = new DownloadListener()
	{
		@Override
		public void onEvent(Object sender, int eventType, int bytesRead, Object data)
		{
			// download finished
			if (eventType == 3)
			{
				try
				{
					FileUtils.saveFile((byte[])data, AppConstants.FOLDER_APP, "houseAdsSettings.xml");
					AppStateManager.doShowHouseAds();
					
				}
				catch(Throwable ex)
				{
					AppUtils.showDebugTrace(ex);
				}
			}
			
			// download failed
			if (eventType == 9 || eventType == 10)
			{
				AppStateManager.doShowHouseAds();				
			}
			
		}
	};
	
	
	/**
	 * The download is accepted only if SignalLoader yields a config: it is then saved as
	 * config.xml and applied, and its flag is set before updateNewVersion runs. A rejected or
	 * failed download leaves the flag false, so no swap happens.
	 */
	private static DownloadListener downloadSignalCompleted = new DownloadListener()
	{
		@Override
		public void onEvent(Object sender, int eventType, int bytesRead, Object data)
		{
			if (eventType == 3)
			{
				try
				{
					// Only the first bytesRead bytes are decoded, with the platform default
					// charset.
					String content = new String((byte[])data, 0, bytesRead);
					Config signal = SignalLoader.getSignal(content);
					if (signal != null)
					{					
						FileUtils.saveFile((byte[])data, 0, bytesRead, AppConstants.FOLDER_APP, "config.xml");
						AppStateManager.setSignal(signal);
						_isSignalDownloaded = true;
						updateNewVersion();
					}
				}
				catch(Throwable ex)
				{
					AppUtils.showDebugTrace(ex);
				}
			}
		}
	};
	
	/**
	 * Parse code is kept only if its text contains getVideoUrl(); that sets the flag and tries the
	 * swap. Content without it is dropped without a retry.
	 */
	private static DownloadListener downloadParseCodeCompleted = new DownloadListener()
	{
		@Override
		public void onEvent(Object sender, int eventType, int bytesRead, Object data)
		{
			try
			{
				if (eventType == 3)
				{
					String content = new String((byte[])data, 0, bytesRead);
					if (content.contains("getVideoUrl()"))
					{
						FileUtils.saveFile((byte[])data, 0, bytesRead, AppConstants.FOLDER_APP, "parse_code.txt");
						_isParseCodeDownloaded = true;
						updateNewVersion();
					}
				}
			}
			catch(Throwable ex)
			{
				AppUtils.showDebugTrace(ex);
			}
			
			// retry a failed download
			if (eventType == 9 || eventType == 10)
			{
				if (AppStateManager.mNumOfRetryDownloadCode != 3)
				{
					try 
					{
						// Waits two seconds on the callback thread before asking for the file
						// again with a fresh no-cache URL.
						Thread.sleep(2000);
					}
					catch (InterruptedException e)
					{
						AppUtils.showDebugTrace(e);
					}
					
					AppStateManager.mNumOfRetryDownloadCode ++;
					
					String url = AppUtils.buildUrlNoCache(AppUtils.combinePaths("https://media-host.example/xml/common", "parse_code.txt"));
					AppUtils.download(downloadParseCodeCompleted, url);
				}
			}
		}
	};
}
