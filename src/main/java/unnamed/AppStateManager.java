/*
 * Holds app-wide state in static fields and drives the app's dialogs and menus from one place.
 * Version info, config signal, country, quality and house-ads settings are loaded on first request
 * and cached until resetData clears them. The row menu and addToPlaylist pass the chosen song to
 * the playlist picker through selectedSongInfo. House ads rotate through the configured apps
 * against stored display counts and are re-checked every second by a timer, while a volatile flag
 * skips new ad dialogs as long as one is open. The rate prompt counts app uses in saved settings.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.music.MainActivity;
import com.music.main.PlaylistSelectionActivity;
import com.musicforyoutube.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AppStateManager {
	private static Config _currentSignal;
	private static CountryInfo _currentNation;
	private static String _quality;

	public static VersionInfo mVersionInfo;
	public static PlayingInfo playingInfo;
	public static VideoInfo selectedSongInfo;

	public static boolean mRefreshPlayingSongList = false;

	private static Timer _timer;
	private static TimerTask _task;
	private static HouseAdsSettingInfo _houseAdsSettingInfo;
	/**
	 * Volatile because the timer thread reads it in showHouseAds while the UI thread clears it in
	 * the dialog's cancel listener.
	 */
	private static volatile boolean _isHouseAdsOpening = false;

	public static int mNumOfRetryDownloadCode = 0;

	public static void resetData() {
		playingInfo = null;
		selectedSongInfo = null;
		_currentSignal = null;
		_currentNation = null;
		_quality = null;
		mVersionInfo = null;
		mRefreshPlayingSongList = false;
		// Timer.cancel stops future runs, and nulling _timer afterwards is what lets
		// doShowHouseAds build a new one, since a cancelled Timer cannot schedule again.
		if (_timer != null)
			_timer.cancel();
		_timer = null;
		_task = null;
		_houseAdsSettingInfo = null;
		_isHouseAdsOpening = false;
		mNumOfRetryDownloadCode = 0;
	}

	public static VersionInfo getVersionInfo() {

		if (mVersionInfo == null) {
			mVersionInfo = VersionUpdater.getVersionInfo();
		}
		return mVersionInfo;
	}

	public static Config getSignal() {
		if (_currentSignal == null) {
			_currentSignal = SignalLoader.getSignal();
		}

		return _currentSignal;
	}

	public static void setSignal(Config signal) {
		_currentSignal = signal;
	}

	/**
	 * Falls back to "United State" with code "us" when no "nation_setting" is stored; setNation
	 * only changes the cache and saves nothing.
	 */
	public static CountryInfo getNation() {
		if (_currentNation == null) {
			SettingInfo nationSetting = SettingManager.getSettingInfo("nation_setting");
			_currentNation = new CountryInfo();

			if (nationSetting == null) {
				_currentNation.name = "United State";
				_currentNation.code = "us";
			} else {
				_currentNation.name = nationSetting.name;
				_currentNation.code = nationSetting.value;
			}

		}
		return _currentNation;
	}

	public static void setNation(CountryInfo nation) {
		_currentNation = nation;
	}

	/**
	 * Defaults to "360" when "quality_setting" was never saved; once cached, storage is not read
	 * again until setQuality or resetData.
	 */
	public static String getQuality() {
		if (_quality == null) {
			SettingInfo qualitySetting = SettingManager.getSettingInfo("quality_setting");

			if (qualitySetting == null) {
				_quality = "360";
			} else {
				_quality = qualitySetting.value;
			}
		}
		return _quality;
	}

	public static void setQuality(String quality) {
		_quality = quality;

		SettingInfo settingInfo = new SettingInfo();
		settingInfo.key = "quality_setting";
		settingInfo.name = quality;
		settingInfo.value = quality;

		SettingManager.saveSettingInfo(settingInfo);
	}

	/**
	 * The popup is shown first and then edited: a Playlist list retitles the add entry, and other
	 * lists drop the remove entry. The song comes from v's tag at click time, and remove reaches
	 * eventListener only if one was given.
	 */
	public static void showActionMenu(View v, final AppConstants.ListType listType,
			final SongEventListener eventListener) {

		final PopupMenu popup = new PopupMenu(MainActivity.getInstance(), v);
		popup.getMenuInflater().inflate(R.menu.menu_row_song, popup.getMenu());
		popup.show();
		if (listType == AppConstants.ListType.Playlist) {
			MenuItem item = popup.getMenu().findItem(R.id.menu_item_add_to_playlist);
			item.setTitle(R.string.menu_item_add_to_other_playlist);
		} else {
			popup.getMenu().removeItem(R.id.menu_item_remove);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				VideoInfo videoInfo = (VideoInfo) v.getTag();

				if (item.getItemId() == R.id.menu_item_add_to_playlist) {
					AppConstants.StorageMode mode = AppConstants.StorageMode.Online;

					if (item.getItemId() == R.id.menu_item_add_to_playlist) {
						mode = AppConstants.StorageMode.Online;
					} else {
						mode = AppConstants.StorageMode.Offline;
					}
					addToPlaylist(videoInfo, mode);
				} else if (item.getItemId() == R.id.menu_item_remove) {
					if (eventListener != null) {
						eventListener.onEvent(videoInfo, SongEventListener.SongAction.REMOVE);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Stores the song in selectedSongInfo for the picker to read and passes the storage mode as
	 * its ordinal under "PlaylistTypeParam". The result comes back to MainActivity under
	 * REQUEST_CODE_SELECT_PLAYLIST.
	 */
	public static void addToPlaylist(VideoInfo song, AppConstants.StorageMode mode) {
		AppStateManager.selectedSongInfo = song;
		Intent intent = new Intent(MainActivity.getInstance(), PlaylistSelectionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("PlaylistTypeParam", mode.ordinal());
		intent.putExtras(bundle);
		MainActivity.getInstance().startActivityForResult(intent, AppConstants.REQUEST_CODE_SELECT_PLAYLIST);
	}

	/**
	 * Returns at once without a valid context. Otherwise it rewrites the house-ads run record with
	 * its current last app id, or "" when none exists, then shows the update dialog, whose OK
	 * button opens AppLink.
	 */
	public static void showUpdateNewApp() {
		if (!AppUtils.isValidContext()) {
			return;
		}

		RunHouseAdsInfo adsInfo = RunHouseAdsStore.getRunHouseAdsInfo();
		if (adsInfo != null) {
			RunHouseAdsStore.saveRunAdsInfo(adsInfo.lastRunAppId);
		} else {
			RunHouseAdsStore.saveRunAdsInfo("");
		}

		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance(),
						AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle(getVersionInfo().UpdateAppTitle);
				builder.setMessage(getVersionInfo().UpdateAppMsg);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							dialog.cancel();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getVersionInfo().AppLink));
							MainActivity.getInstance().startActivity(intent);
						} catch (Throwable th) {
							AppUtils.showDebugTrace(th);
						}
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
				builder.show();
			}
		});

	}

	/**
	 * Checks for an ad at once. Only when no timer exists does it schedule showHouseAds to run
	 * after one second and then every second, so repeated calls add just one immediate check.
	 */
	public static void doShowHouseAds() {
		// first call
		showHouseAds();
		if (_timer == null) {
			_timer = new Timer();
			_task = new TimerTask() {
				@Override
				public void run() {
					showHouseAds();
				}
			};
			_timer.schedule(_task, 1000, 1000);
		}
	}

	/**
	 * Runs on the caller's thread or the timer thread and posts only the dialog to the UI thread.
	 * With no run record the first ad is shown; otherwise nothing happens until rotateTime minutes
	 * have passed since lastRunDate.
	 */
	private static void showHouseAds() {
		if (!AppUtils.isValidContext()) {
			return;
		}

		try {
			if (_isHouseAdsOpening) {
				return;
			}

			HouseAdsSettingInfo settingInfo = getHouseAdsSettingInfo();
			if (settingInfo == null || settingInfo.adsAppList.size() == 0) {
				return;
			}

			RunHouseAdsInfo adsInfo = RunHouseAdsStore.getRunHouseAdsInfo();
			HouseAd houseAdsItemInfoToShow = null;

			if (adsInfo != null) {

				int index = getIndexByAppId(adsInfo.lastRunAppId, settingInfo.adsAppList);

				// rotateTime is read as minutes: a value of 5 needs 5 * 60 * 1000 = 300000 ms
				// since the last run.
				if ((new Date().getTime() - adsInfo.lastRunDate) >= (settingInfo.rotateTime * 60 * 1000)) {
					// Steps forward from the last shown ad, wrapping to 0, for size + 1 steps, and
					// stops at the first ad displayed fewer than DisplayNumber times. For example,
					// with 3 ads and a last index of 1 it checks 2, 0, 1, 2. An unknown last app
					// id gives -1, so the walk starts at 0. When every ad has reached its limit
					// the choice ends as null and nothing is shown.
					for (int i = 0; i <= settingInfo.adsAppList.size(); i++) {
						if (++index == settingInfo.adsAppList.size()) {
							index = 0;
						}

						houseAdsItemInfoToShow = settingInfo.adsAppList.elementAt(index);
						if (getNumberOfDisplay(houseAdsItemInfoToShow.AppId, adsInfo) < Integer
								.parseInt(houseAdsItemInfoToShow.DisplayNumber)) {
							break;
						}

						houseAdsItemInfoToShow = null;
					}
				} else { // do not rotate ads
					return;
				}
			} else {
				houseAdsItemInfoToShow = settingInfo.adsAppList.elementAt(0);
			}

			if (houseAdsItemInfoToShow == null) {
				return;
			}
			// Set before posting the dialog so that timer ticks arriving in the meantime return
			// early; only the cancel listener clears it.
			_isHouseAdsOpening = true;
			RunHouseAdsStore.saveRunAdsInfo(houseAdsItemInfoToShow.AppId);
			final HouseAd houseAdsItemInfoToShow1 = houseAdsItemInfoToShow;
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance(),
							AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle(houseAdsItemInfoToShow1.MessageTitle);
					builder.setMessage(houseAdsItemInfoToShow1.Message);
					builder.setPositiveButton(houseAdsItemInfoToShow1.ShowButtonTitle,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									try {
										dialog.cancel();
										if (!AppUtils.isNullOrEmpty(houseAdsItemInfoToShow1.AppURL)) {
											Intent intent = new Intent(Intent.ACTION_VIEW,
													Uri.parse(houseAdsItemInfoToShow1.AppURL));
											MainActivity.getInstance().startActivity(intent);
										}
									} catch (Throwable th) {
										AppUtils.showDebugTrace(th);
									}
								}
							});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					// Both buttons call dialog.cancel, which fires this listener, so either choice
					// (or a back press) frees the way for the next ad.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_isHouseAdsOpening = false;
						}
					});

					builder.show();
				}
			});
		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
		}
	}

	public static HouseAdsSettingInfo getHouseAdsSettingInfo() {
		if (_houseAdsSettingInfo == null) {
			_houseAdsSettingInfo = RunHouseAdsStore.getHouseAdsSettingInfo();
		}

		return _houseAdsSettingInfo;
	}

	private static int getIndexByAppId(String appId, Vector<HouseAd> adsAppList) {
		for (int index = 0; index < adsAppList.size(); index++) {
			if (adsAppList.elementAt(index).AppId.equals(appId)) {
				return index;
			}
		}

		return -1;
	}

	/**
	 * An app with no entry in the run record counts as displayed 0 times. A value that does not
	 * parse throws into showHouseAds' catch.
	 */
	private static int getNumberOfDisplay(String appId, RunHouseAdsInfo adsInfo) {
		int displayNumber = 0;
		for (int index = 0; index < adsInfo.appSettingList.size(); index++) {
			if (adsInfo.appSettingList.elementAt(index).getName().equals(appId)) {
				displayNumber = Integer.parseInt(adsInfo.appSettingList.elementAt(index).getValue());
				break;
			}
		}
		return displayNumber;
	}

	/**
	 * Counts uses up to 7 and asks for a rating on the 4th and 7th, returning true only when the
	 * dialog was posted. For example, a stored 3 gives 4, so the dialog shows and 4 is saved. A
	 * stored 7 gives 8, which is neither shown nor saved, so the count stays at 7 and the prompt
	 * never returns.
	 */
	public static boolean showRateAndReview() {
		boolean ret = false;
		if (!AppUtils.isValidContext()) {
			return ret;
		}

		try {
			int numOfUses = getNumOfUses() + 1;

			if (numOfUses <= 7) {
				if (numOfUses == 4 || numOfUses == 7) {
					RunHouseAdsInfo adsInfo = RunHouseAdsStore.getRunHouseAdsInfo();
					if (adsInfo != null) {
						RunHouseAdsStore.saveRunAdsInfo(adsInfo.lastRunAppId);
					} else {
						RunHouseAdsStore.saveRunAdsInfo("");
					}

					MainActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance(),
									AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("Like this App?");
							builder.setMessage("Your feedback is very valuable to us! please rate this App on the Store.");
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									try {
										dialog.cancel();
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
												+ MainActivity.getInstance().getApplicationContext().getPackageName()));
										MainActivity.getInstance().startActivity(intent);
									} catch (Throwable th) {
										AppUtils.showDebugTrace(th);
									}
								}
							});

							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

							builder.show();
						}
					});
					ret = true;
				}
				saveNumOfUses(numOfUses);

			}
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}

		return ret;
	}

	public static int getNumOfUses() {
		try {
			SettingInfo setting = SettingManager.getSettingInfo("num_of_uses_setting");

			if (setting != null) {
				return Integer.parseInt(setting.value);
			}
		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
		}

		return 0;
	}

	public static void saveNumOfUses(int numOfUses) {
		try {
			SettingInfo setting = new SettingInfo();
			setting.key = "num_of_uses_setting";
			setting.name = Integer.toString(numOfUses);
			setting.value = Integer.toString(numOfUses);
			SettingManager.saveSettingInfo(setting);
		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
		}
	}
}
