/*
 * Hosts the app's single screen, which holds a drawer menu, a content frame whose fragments are
 * swapped through a back stack keyed by tag, a sliding-up panel with one video player view that
 * moves between a full slot and a mini player, and banner and interstitial ads. onCreate sets
 * things up in a fixed order: storage folders and drawer, the first genre fragment, a remote
 * config download, the player panel, ad registration, and then a timer that keeps the screen on
 * while playing. A static _instance lets other classes reach the activity through getInstance.
 * Playback goes through play, which may show an interstitial first; in that case playVideo waits
 * until onResumeFragments. Back handling first collapses the player, then pops fragments, and only
 * then offers to exit.
 */
package com.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.music.main.AboutActivity;
import com.music.main.AdsViewBanner;
import com.music.main.PlayerYoutubeController;
import com.music.main.PlayerYoutubeView;
import com.music.main.PlayingSongListView;
import com.music.main.SearchChannelTabView;
import com.music.main.SearchVideosTabView;
import com.music.main.SearchYoutubePlaylistsTabView;
import com.musicforyoutube.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.video.VideoListener;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.GenreInfo;
import unnamed.VideoInfo;
import unnamed.AdConfig;
import unnamed.BusyViewManager;
import unnamed.ArtistListFragment;
import unnamed.GenreSongsFragment;
import unnamed.HistoryFragment;
import unnamed.OfflineVideosFragment;
import unnamed.AppStateManager;
import unnamed.PlayerBottomFragment;
import unnamed.PlaylistsFragment;
import unnamed.SearchFragment;
import unnamed.HistoryStore;
import unnamed.VersionUpdater;
import unnamed.SlideMenuAdapter;
import unnamed.TitledFragment;
import unnamed.NationChoiceDialog;
import unnamed.DownloadListener;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";
	private ListView listViewDrawerMenu;
	private DrawerLayout mDrawerLayout;
	private SlideMenuAdapter _adapterSlideMenu;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set in onCreateOptionsMenu; setHomeIcon reads it to collapse the search item, and its
	 * catch-all absorbs the failure when the menu has not been created yet.
	 */
	public Menu mMenu;
	/**
	 * Set by initActivity from the external storage state; it is also set to false when resolving
	 * the folder throws.
	 */
	public boolean mHasSDCard = true;
	/**
	 * Assigned in onCreate, so getInstance returns null until the first onCreate and afterwards
	 * returns the most recently created activity.
	 */
	static MainActivity _instance;
	public BusyViewManager mBusyViewManager;
	private PlayerBottomFragment bottomPlayer;
	private GenreSongsFragment _genreView;
	OfflineVideosFragment mOfflineView;
	HistoryFragment mHistoryView;
	public SearchVideosTabView mSearchTracksTabView;
	public SearchChannelTabView mSearchChannelTabView;
	public SearchYoutubePlaylistsTabView mSearchYoutubePlaylistsTabView;

	public int mSearchCurrentTabIndex;
	public String mSearchQuery;

	private SlidingUpPanelLayout mLayout;

	private ViewGroup mMiniPlayer;
	private ViewGroup mLayoutMiniplayer;
	/**
	 * Last positive panel height read from mLayout, taken at creation and on each expand;
	 * updatePlayerLayout applies it again.
	 */
	private int panelHeight;
	/**
	 * True while the panel sits collapsed as the mini player; the panel callbacks, doBackStep and
	 * playVideo set it, and isMiniPlayer reads it.
	 */
	private boolean _isMiniPlayer = false;
	public boolean mIsInBackground = false;
	/**
	 * The single player view, created by the first playVideo and afterwards only pointed at new
	 * videos.
	 */
	private PlayerYoutubeView playerView;
	public PlayerYoutubeView currentPlayerView;
	AdsViewBanner _bannerView;
	/**
	 * Epoch milliseconds of the start, or of the last interstitial shown; showIntersitialAds
	 * measures the wait from this value.
	 */
	long _startedTime;
	private PlaylistsFragment _playlistViewFragment;
	public PlayerYoutubeController mPlayerControlView;
	public PlayingSongListView mPlayingSongListView;
	/**
	 * Holds tasks scheduled by runInNextLoopUI until they run; it is created on first use with an
	 * initial capacity of 3 and is locked for each change.
	 */
	protected static Vector<TimerTask> mTimerCallback = null;
	/**
	 * False until the first interstitial is shown, which switches the wait from
	 * ShowAdsInRunningTime to ShowAdsInRunningRepeatTime.
	 */
	boolean _isShowIntersitial = false;
	/**
	 * Play and exit requests that wait for the activity to resume; onResumeFragments acts on
	 * _isPendingToPlay and _isExit, using the _isOutside and _isRefreshHistory values saved by
	 * play.
	 */
	boolean _isExit, _isPlayerViewInMiniPlayer, _isOutside, _isRefreshHistory, _isPendingToPlay;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private StartAppAd startAppAd;
	/**
	 * Counts config download attempts; downloadNewVersion stops after the third.
	 */
	int _numOfTry = 0;
	/**
	 * Screen-on timer started by handleLockScreenEvent and cancelled in onDestroy.
	 */
	Timer _timer;
	TimerTask _task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the window throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_main);

		// Set before the remaining steps because they, and the code they start, reach the activity
		// through getInstance.
		_instance = this;
		mBusyViewManager = new BusyViewManager(this);
		AppStateManager.resetData();
		
		// initActivity finds the drawer views that resetHeaderFrame and createPlayerLayout rely
		// on, so it has to run first.
		initActivity();
		initView();
		downloadNewVersion();
		createPlayerLayout();
		// This first timestamp starts the initial interstitial wait in showIntersitialAds.
		_startedTime = new Date().getTime();
		registerAdsId();

		handleLockScreenEvent();
		// Portrait is forced at start; switchPlayer and closePlayer later set the orientation back
		// to unspecified.
		MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded player or pops one fragment; only when neither applies
		// does it ask whether to exit.
		if (!doBackStep())
			exit();
	}
	public void onResumeFragments() {
		super.onResumeFragments();
		try {
			// Runs each time the activity resumes, including after an ad closes, so StartApp is
			// told about the resume, or a loaded FAN interstitial is shown.
			if (AdConfig.isStartAppIntersitialAdsShowInRunning()) {
				if (startAppAd != null)
					startAppAd.onResume();
			} else if (AdConfig.isFANIntersitialAdsShowInRunning() && interstitialAd != null
					&& interstitialAd.isAdLoaded())
				interstitialAd.show();

			// A play request that play deferred while an interstitial was showing runs now, with
			// the arguments saved at that time.
			if (_isPendingToPlay) {
				_isPendingToPlay = false;
				playVideo(_isOutside, _isRefreshHistory);
			} else if (_isExit) {
				finish();
				System.exit(1);
			}
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}

	/**
	 * Offers Exit or Background. Exit may show a rewarded video or a ready interstitial, then
	 * closes the player and finishes; when no ad path is taken it finishes and ends the process.
	 * Background moves the task back without finishing.
	 */
	private void exit() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Exit");
		builder.setMessage("Do you want?");
		builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				try {
					// On the rewarded path the process is not ended, only the activity is
					// finished.
					if (AdConfig.isShowRewardedVideoWhenExit()) {
						showRewardedAdsVideo();
						closePlayer();
						finish();
					} else if (AdConfig.isShowIntersitialAdsWhenExit()) {
						if (AdConfig.isStartAppIntersitialAdsShowInRunning()) {
							// The StartApp ad is shown through its back-press hook only when it is
							// ready; the return skips the System.exit below.
							if (startAppAd != null && startAppAd.isReady()) {
								startAppAd.onBackPressed();
								closePlayer();
								finish();
								return;
							}
						}
						if (AdConfig.isFANIntersitialAdsShowInRunning()) {
							if (interstitialAd != null && interstitialAd.isAdLoaded()) {
								interstitialAd.show();
								closePlayer();
								finish();
								return;
							}
						}
						// Reached when no interstitial was ready, so the process ends as in the
						// plain case.
						finish();
						System.exit(1);
					} else {
						finish();
						System.exit(1);
					}
				} catch (Throwable ex) {
					AppUtils.showDebugTrace(ex);
				}
			}
		});
		builder.setNeutralButton("Background", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int paramInt) {
				try {
					if (AdConfig.isShowIntersitialAdsWhenExit())
						if (MainActivity.this.showIntersitialAds(false)) {
						}
					// Sends the whole task behind other apps without finishing the activity.
					moveTaskToBack(true);
					dialog.dismiss();
				} catch (Throwable ex) {
					AppUtils.showDebugTrace(ex);
				}
			}
		});
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes the home button only while its drawer indicator is enabled.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.menu_item_choose_nation:
			new NationChoiceDialog().createDialogNationChoice().show();
			break;
		case R.id.menu_item_about:
			showAbout();
			break;
		case R.id.menu_search:
			showSearchView();
			break;
		default:
			// Any other item, including the home caret when the drawer indicator is off, pops one
			// fragment while more than one is stacked.
			if (getInstance().getSupportFragmentManager().getBackStackEntryCount() > 1)
				doBackStep();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer icon in line with the drawer state restored after onCreate.
		mDrawerToggle.syncState();
	}

	public static MainActivity getInstance() {
		return _instance;
	}

	/**
	 * When storage is mounted, AppConstants folders point into the app's external files directory,
	 * for example that directory plus /thumb_cache and /downloads. Otherwise FOLDER_APP is null
	 * and mHasSDCard is false, and the same holds when the lookup throws, for example when
	 * getExternalFilesDir returns null.
	 */
	public void initActivity() {
		String state = Environment.getExternalStorageState();
		try {
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File filesDir = getExternalFilesDir(null);
				mHasSDCard = true;
				AppConstants.FOLDER_APP = "" + filesDir.getAbsolutePath();
				AppConstants.FOLDER_CACHE = AppConstants.FOLDER_APP + "/thumb_cache";
				AppConstants.FOLDER_DOWNLOAD = AppConstants.FOLDER_APP + "/downloads";
			} else {
				AppConstants.FOLDER_APP = null;
				mHasSDCard = false;
			}
		} catch (Exception ex) {
			AppUtils.showDebugTrace(ex);
			AppConstants.FOLDER_APP = null;
			mHasSDCard = false;
		}
		// The drawer is set up whatever the storage state.
		setupSlideMenu();
	}

	public void setupSlideMenu() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		listViewDrawerMenu = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		_adapterSlideMenu = new SlideMenuAdapter();
		listViewDrawerMenu.setAdapter(_adapterSlideMenu);

		if (isSDK4xOrGreater()) {
			getActionBar().setHomeButtonEnabled(true);
		}
		// Zero is passed for both drawer description strings; the overridden open and close
		// callbacks add nothing.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {
			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		// With the toggle as listener, the drawer icon follows the drawer as it slides.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	public void updateNewGenreList(boolean clearHistory) {
		_adapterSlideMenu.updateNewGenreList(clearHistory);
	}

	public void notifyLoginStateChanged() {
		_adapterSlideMenu.notifyLoginStateChanged();
		invalidateOptionsMenu();
	}

	public void closeMenu() {
		mDrawerLayout.closeDrawer(listViewDrawerMenu);
	}

	public static boolean isSDK4xOrGreater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * A value of 0 shows the back caret with the drawer indicator off; any other value shows the
	 * drawer icon. Up is always enabled, and any failure, such as a missing action bar, is
	 * ignored.
	 */
	void setHomeCaretType(int caretType) {
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);

			if (caretType == 0)
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			else
				mDrawerToggle.setDrawerIndicatorEnabled(true);
		} catch (Throwable ex) {
		}
	}

	/**
	 * Shows the drawer icon while the back stack is shallower than num, which is 2 with the drawer
	 * enabled and 1 otherwise. For example, with the drawer enabled a stack of 1 shows the drawer
	 * icon and a stack of 2 shows the caret.
	 */
	public void updateHomeIcon(boolean isSlideDrawerEnable) {

		int num = 1;
		if (isSlideDrawerEnable)
			num++;
		if (getSupportFragmentManager().getBackStackEntryCount() < num)
			setHomeIcon(true);
		else
			setHomeIcon(false);

	}

	public void setHomeIcon(boolean isShowDrawer) {
		try {
			if (isShowDrawer)
				setHomeCaretType(1);
			else
				setHomeCaretType(0);
			// Collapses an open search view whenever the home icon changes.
			mMenu.findItem(R.id.menu_search).collapseActionView();
		} catch (Throwable ex) {
		}
	}

	/**
	 * Same as setHomeIcon but leaves the search view expanded, for use while searching.
	 */
	public void setHomeIconForSearch(boolean isShowDrawer) {
		try {
			if (isShowDrawer)
				setHomeCaretType(1);
			else
				setHomeCaretType(0);
		} catch (Throwable ex) {
		}
	}

	/**
	 * Changes only the fullscreen window flag, which hides the status bar when visible is false.
	 */
	public void setNavVisibility(boolean visible) {
		android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (!visible) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
	}

	public static boolean isSDK30orGreater() {
		return android.os.Build.VERSION.SDK_INT >= 13;
	}

	/**
	 * replaceFragment clears the stack, so the genre list becomes the single root entry.
	 */
	public void initView() {
		_genreView = GenreSongsFragment.newInstance();
		replaceFragment(_genreView);
	}

	public void updateNewGenreData(boolean isClear) {
		if (_genreView == null)
			;
		if (_genreView == null) {
			_genreView = GenreSongsFragment.newInstance();
		}

		// With isClear the genre list becomes the only stacked fragment; without it the list is
		// pushed, or the stack pops back to it if it is already there.
		if (isClear)
			replaceFragment(_genreView);
		else
			launchFragment(_genreView);
		if (_genreView != null)
			_genreView.updateNewData(isClear);
		updateNewGenreList(isClear);
		setHomeIcon(true);
	}

	/**
	 * Applies the saved panel height on the UI thread; nothing happens before a positive height
	 * has been read.
	 */
	public void updatePlayerLayout() {
		try {
			if (mLayout != null && panelHeight > 0)
				getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLayout.setPanelHeight(panelHeight);

					}
				});
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}

	/**
	 * The tag is the class name plus an optional FragmentId argument, so a genre fragment with
	 * FragmentId 7 gets its class name followed by 7. Without a match the fragment is added on top
	 * and null is returned. With a match the stack pops back to that entry, keeping it, and the
	 * existing fragment is returned.
	 */
	public Fragment launchFragment(Fragment fragment) {
		String fragmentTag = fragment.getClass().getName();
		if (fragment.getArguments() != null && fragment.getArguments().containsKey("FragmentId")) {
			fragmentTag += fragment.getArguments().getString("FragmentId");
		}

		FragmentManager fragmentManager = getInstance().getSupportFragmentManager();
		Fragment currentFragment = fragmentManager.findFragmentByTag(fragmentTag);

		if (currentFragment == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.add(R.id.content_frame, fragment, fragmentTag);
			fragmentTransaction.addToBackStack(fragmentTag);
			fragmentTransaction.commit();
			return null;
		} else {
			// Flag 0 pops every entry above the named one and leaves the named entry on top.
			fragmentManager.popBackStack(fragmentTag, 0);
		}
		return currentFragment;

	}

	public void showArtists() {

		ArtistListFragment view = new ArtistListFragment();
		replaceFragment(view);
	}

	/**
	 * Clears the whole back stack and makes the fragment its only entry. It returns false without
	 * changing anything when a fragment with the same tag exists and exactly one entry is stacked,
	 * treating it as already shown.
	 */
	public boolean replaceFragment(Fragment fragment) {
		String fragmentTag = fragment.getClass().getName();

		if (fragment.getArguments() != null && fragment.getArguments().containsKey("FragmentId"))
			fragmentTag += fragment.getArguments().getString("FragmentId");

		FragmentManager fragmentManager = getInstance().getSupportFragmentManager();
		Fragment currentFragment = fragmentManager.findFragmentByTag(fragmentTag);

		if (currentFragment != null && getSupportFragmentManager().getBackStackEntryCount() == 1) {
			return false;
		}
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment, fragmentTag);
		// The root also goes on the back stack, so a count of 1 means only the root is shown, and
		// doBackStep stops at that count.
		fragmentTransaction.addToBackStack(fragmentTag);
		fragmentTransaction.commit();
		return true;
	}

	/**
	 * The bottom player fragment stays off the back stack, so back presses never remove it.
	 */
	public void replaceFragmentPlayerBottom(Fragment fragment) {
		FragmentManager fragmentManager = getInstance().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layout_player_bottom, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * A new fragment is built when none exists or when the current one carries a different genre
	 * code in FragmentId. If no new one was built and replaceFragment reports it is already the
	 * root, the existing fragment switches genre and reloads its data.
	 */
	public void selectGenre(GenreInfo genre) {
		boolean needReset = false;
		if (_genreView == null
				|| (_genreView.getArguments().containsKey("FragmentId") && !_genreView.getArguments().getString("FragmentId").equals(Integer.toString(genre.code)))) {
			_genreView = GenreSongsFragment.newInstance(genre);
			needReset = true;
		}
		boolean isNew = replaceFragment(_genreView);
		if (!isNew && !needReset) {
			_genreView.selectGenre(genre);
			_genreView.updateNewData(false);
		}
	}

	/**
	 * Tries steps in order: collapse an expanded player, then pop one fragment while more than one
	 * is stacked. It returns false only at the root with the player not expanded, which
	 * onBackPressed treats as a request to exit.
	 */
	public boolean doBackStep() {
		if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			_isMiniPlayer = true;
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			return true;
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			// The immediate pop makes sure the count and top entry read next already reflect it.
			getSupportFragmentManager().popBackStackImmediate();
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				String tag = getSupportFragmentManager().getBackStackEntryAt(
						getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
				// The entry name is the tag given by launchFragment or replaceFragment, which lets
				// the fragment be found to restore its title; the cast requires every stacked
				// fragment to be a TitledFragment.
				TitledFragment titledFragment = (TitledFragment) getSupportFragmentManager().findFragmentByTag(tag);
				if (titledFragment != null)
					titledFragment.resetTitle();
			}
			updateHomeIcon(true);
			return true;
		} else {
			updateHomeIcon(true);
			return false;

		}

	}

	public void showOfflineVideo() {
		// Each call builds a fresh fragment; replaceFragment decides whether it replaces the one
		// shown.
		mOfflineView = new OfflineVideosFragment();
		replaceFragment(mOfflineView);
	}

	public void showPlaylists() {
		_playlistViewFragment = new PlaylistsFragment();
		replaceFragment(_playlistViewFragment);
	}

	public void showHistory() {
		// The field is kept so playVideo can refresh the history list after saving a song.
		mHistoryView = new HistoryFragment();
		replaceFragment(mHistoryView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the playlists when the playlist picker returns RESULT_OK.
		if (requestCode == AppConstants.REQUEST_CODE_SELECT_PLAYLIST && MainActivity.getInstance().RESULT_OK == resultCode) {
			refreshPlaylist();
		}
	}

	public void refreshPlaylist() {
		if (_playlistViewFragment != null && _playlistViewFragment.mPlaylistView != null)
			_playlistViewFragment.mPlaylistView.rebindData();
	}

	private void showSearchView() {
		// launchFragment pops back to a stacked search fragment with the same tag instead of
		// adding a second one.
		launchFragment(SearchFragment.newInstance());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		doConfigurationChanged(newConfig, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// play reads this flag to decide whether an interstitial may be shown before playback.
		IsInFront = true;
		continuePlaying();
	}

	@Override
	public void onPause() {
		super.onPause();
		IsInFront = false;
		// pausePlaying records whether the video was playing, so onResume restarts it only in that
		// case.
		pausePlaying();
	}

	/**
	 * The screen-on timer is stopped and ad views are destroyed before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		if (_timer != null)
			_timer.cancel();
		if (interstitialAd != null)
			interstitialAd.destroy();
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Whether the player was playing when the activity paused; continuePlaying restarts playback
	 * only when this is true.
	 */
	public boolean IsVideoPlaying = false;
	public boolean IsInFront = true;

	private void pausePlaying() {
		if (playerView != null) {
			IsVideoPlaying = playerView.isPlaying();
			playerView.pause();
		}
	}

	private void continuePlaying() {

		if (playerView != null && IsVideoPlaying)
			playerView.start();
	}

	/**
	 * playVideo takes its song from AppStateManager.playingInfo.currentSongInfo, so that must
	 * already point at the requested video.
	 */
	public void play(VideoInfo videoInfo, boolean isOutside, boolean... isRefreshHistory) {
		_isOutside = isOutside;
		// Without the extra argument, history refresh defaults to true.
		_isRefreshHistory = true;
		if (isRefreshHistory.length > 0)
			_isRefreshHistory = isRefreshHistory[0] == false;
		if (playerView != null) {
			// Current playback stops before any ad is tried.
			playerView.cleanMediaPlayer();
		}
		// In front, an interstitial may show first, subject to the time check, and playback then
		// waits for onResumeFragments; in the background no ad is tried and playback starts at
		// once.
		if (IsInFront) {
			boolean isShowed = showIntersitialAds(true);
			if (!isShowed) {
				_isPendingToPlay = false;
				playVideo(_isOutside, _isRefreshHistory);
			} else
				_isPendingToPlay = true;
		} else {
			_isPendingToPlay = false;
			playVideo(_isOutside, _isRefreshHistory);
		}
	}

	/**
	 * The player view and the bottom fragment are created on the first call and reused afterwards.
	 * The drawer stays locked closed while the full player is showing, and open to use while only
	 * the mini player shows.
	 */
	public void playVideo(boolean isOutside, boolean isRefreshHistory) {
		VideoInfo videoInfo = AppStateManager.playingInfo.currentSongInfo;
		// A request from outside the mini player opens the full player, so the flag is cleared and
		// the panel is expanded below.
		if (isOutside)
			_isMiniPlayer = false;
		if (playerView == null) {
			playerView = new PlayerYoutubeView(this, mMiniPlayer, videoInfo);
			// On first creation the full video slot gets the portrait player height.
			int playerHeight = AppUtils.getPlayerHeightPortrait();
			ViewGroup videoLayout = (ViewGroup) findViewById(R.id.layout_video);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, playerHeight);
			videoLayout.setLayoutParams(params);
			videoLayout.addView(playerView);
			bottomPlayer = PlayerBottomFragment.newInstance(videoInfo, mMiniPlayer);
			replaceFragmentPlayerBottom(bottomPlayer);
		} else {
			playerView.cleanMediaPlayer();
			playerView.updateNewVideo(videoInfo);

			if (bottomPlayer == null)
				bottomPlayer = PlayerBottomFragment.newInstance(videoInfo, mMiniPlayer);
			else
				bottomPlayer.resetData(videoInfo);
		}
		if (isOutside) {
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				setNavVisibility(false);
			else
				setNavVisibility(true);
		}
		// Makes visible the drag view that holds the player.
		visiblePlayer(View.VISIBLE);
		// Applies orientation sizing again now that playerView exists.
		doConfigurationChanged(getResources().getConfiguration(), true);
		HistoryStore.saveSongToHistory(videoInfo);
		if (mHistoryView != null && isRefreshHistory)
			mHistoryView.refreshData();

		if (!_isMiniPlayer)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// In landscape the banner is hidden so it does not cover the fullscreen video.
		if (_bannerView != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			_bannerView.setVisibility(View.GONE);
	}

	/**
	 * Moves the single player view between the full video slot and the mini player. It returns
	 * early when the view is already in the requested place. _isPlayerViewInMiniPlayer tracks
	 * where the view is attached, separately from _isMiniPlayer, which tracks the panel state.
	 */
	private void switchPlayer(boolean setToMiniPlayer) {
		if (_isPlayerViewInMiniPlayer == setToMiniPlayer)
			return;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setNavVisibility(false);
		else
			setNavVisibility(true);

		// The display is detached before the view leaves its old parent and attached again after
		// it joins the new one.
		ViewGroup miniVideoLayout = (ViewGroup) mMiniPlayer.findViewById(R.id.layout_video_content);
		ViewGroup movieLayout = (ViewGroup) findViewById(R.id.layout_video);
		playerView.setDisplay(null);
		((ViewGroup) playerView.getParent()).removeAllViews();
		if (setToMiniPlayer) {
			miniVideoLayout.addView(playerView);

			if (_bannerView != null) {
				// The collapsed panel height is the mini video area plus the banner minus 5 px,
				// for example 120 + 50 - 5 = 165. When both banners exist, the adView value is set
				// second and wins.
				int height = miniVideoLayout.getMeasuredHeight() + _bannerView.getMeasuredHeight() - 5;
				mLayout.setPanelHeight(height);
			}
			if (adView != null) {
				int height = miniVideoLayout.getMeasuredHeight() + adView.getMeasuredHeight() - 5;
				mLayout.setPanelHeight(height);
			}
		} else {
			movieLayout.addView(playerView);

			// After a network error the controls are shown in the full slot.
			if (playerView.mIsNetworkError) {
				playerView.controller.show();
			}
		}
		playerView.setDisplay();
		_isPlayerViewInMiniPlayer = setToMiniPlayer;
		// Each move clears the rotation lock and lets the sensor choose the orientation again.
		playerView.mIsRotationLocked = false;
		playerView.controller.displayLockRotationButton();
		MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (!setToMiniPlayer)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		else
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Picks the drag handle, which is the mini bar when collapsed and the full video area
	 * otherwise, and shows the mini bar only when collapsed.
	 */
	private void switchPlayerLayout(boolean toMiniPlayer) {
		ViewGroup miniLayout = (ViewGroup) findViewById(R.id.layout_miniplayer);

		if (toMiniPlayer) {
			mLayout.setDragView(miniLayout);
		} else {
			ViewGroup previewLayout = (ViewGroup) findViewById(R.id.layout_video);
			mLayout.setDragView(previewLayout);
		}
		miniLayout.setVisibility(toMiniPlayer ? View.VISIBLE : View.GONE);
		if (playerView != null && toMiniPlayer)
			playerView.controller.hide();
	}

	private void visiblePlayer(int visibility) {
		ViewGroup dragView = (ViewGroup) findViewById(R.id.dragView);
		dragView.setVisibility(visibility);
	}

	private void createPlayerLayout() {

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		if (mLayout.getPanelHeight() > 0)
			panelHeight = mLayout.getPanelHeight();
		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// During any slide the action bar follows the panel's parallax offset and the mini
				// bar is hidden; onPanelCollapsed shows it again.
				AppUtils.setActionBarTranslation(mLayout.getCurrentParalaxOffset());
				switchPlayerLayout(false);

			}

			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
				_isMiniPlayer = false;
				switchPlayer(false);

				// Keeps the latest positive height so updatePlayerLayout can apply it again.
				if (mLayout.getPanelHeight() > 0)
					panelHeight = mLayout.getPanelHeight();
				updatePlayerLayout();
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				_isMiniPlayer = true;
				// The mini bar is made visible before the player view moves into it.
				switchPlayerLayout(true);
				switchPlayer(true);
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}

			@Override
			public void onPanelHidden(View panel) {
				Log.i(TAG, "onPanelHidden");
			}
		});

		mLayoutMiniplayer = (ViewGroup) findViewById(R.id.layout_miniplayer);
		// Inflated without a parent, so match-parent params are set explicitly before it is added.
		mMiniPlayer = (ViewGroup) getLayoutInflater().inflate(R.layout.miniplayer, null);
		mMiniPlayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayoutMiniplayer.addView(mMiniPlayer);
		resetHeaderFrame();

		// The panel starts hidden until playVideo shows a video.
		mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}

	/**
	 * Returns false before createPlayerLayout has found the panel.
	 */
	public boolean isMiniPlayer() {
		if (mLayout == null)
			return false;
		else
			return _isMiniPlayer;
	}

	/**
	 * The header frame height and the drawer list top padding both equal the action bar height, so
	 * content and drawer items start below the overlay action bar.
	 */
	private void resetHeaderFrame() {
		ViewGroup frame = (ViewGroup) findViewById(R.id.header_frame);
		frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getActionBarHeight()));
		listViewDrawerMenu.setPadding(0, AppUtils.getActionBarHeight(), 0, 0);
	}

	/**
	 * Runs on rotation and after each playVideo. It resets the content frame and hides the panel
	 * while no player exists. With a player, landscape sets the video slot to
	 * AppUtils.getScreenHeight wide by getScreenWidth high and goes fullscreen, while portrait
	 * uses the portrait player height with the status bar shown.
	 */
	public void doConfigurationChanged(Configuration newConfig, boolean isPlayVideo) {
		resetHeaderFrame();
		if (playerView == null) {
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		}

		ViewGroup content = (ViewGroup) findViewById(R.id.layout_content);
		// Clears any offset the sliding panel left on the content frame.
		content.setX(0);
		content.setY(0);
		content.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(SlidingUpPanelLayout.LayoutParams.MATCH_PARENT,
				SlidingUpPanelLayout.LayoutParams.MATCH_PARENT));

		if (playerView != null) {
			ViewGroup movieLayout = (ViewGroup) findViewById(R.id.layout_video);
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				movieLayout.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.getScreenHeight(), AppUtils.getScreenWidth()));

				playerView.setFullScreen(true);
				setNavVisibility(false);
				playerView.setFullScreen(true);
				// With the FAN banner running, the panel is the mini video plus adView minus 5. In
				// the landscape StartApp case it is the mini video alone, because that banner is
				// hidden further down.
				if (AdConfig.isShowBannerAds() && AdConfig.isFANBannerAdsShowInRunning()) {
					// resize panel
					if (mLayout != null && adView != null) {
						int height = ((ViewGroup) mMiniPlayer.findViewById(R.id.layout_video_content)).getMeasuredHeight()
								+ adView.getMeasuredHeight() - 5;
						mLayout.setPanelHeight(height);
					}
				} else {
					// resize panel
					if (mLayout != null && _bannerView != null) {
						int height = ((ViewGroup) mMiniPlayer.findViewById(R.id.layout_video_content)).getMeasuredHeight();
						mLayout.setPanelHeight(height);
					}
				}
			} else {
				int playerHeight = AppUtils.getPlayerHeightPortrait();
				movieLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, playerHeight));
				playerView.setFullScreen(false);
				setNavVisibility(true);
				playerView.setFullScreen(false);

				if (AdConfig.isShowBannerAds() && AdConfig.isFANBannerAdsShowInRunning()) {
					// resize panel
					if (mLayout != null && adView != null) {
						int height = ((ViewGroup) mMiniPlayer.findViewById(R.id.layout_video_content)).getMeasuredHeight()
								+ adView.getMeasuredHeight() - 5;
						mLayout.setPanelHeight(height);
					}
				} else {
					// resize panel
					if (mLayout != null && _bannerView != null) {
						// In portrait with the StartApp banner, the panel is the mini video plus
						// that banner minus 5.
						int height = ((ViewGroup) mMiniPlayer.findViewById(R.id.layout_video_content)).getMeasuredHeight()
								+ _bannerView.getMeasuredHeight() - 5;
						mLayout.setPanelHeight(height);
					}
				}
			}
			if (_bannerView != null) {
				_bannerView.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Panel callbacks then move the player into the mini slot.
	 */
	public void collapsePlayer() {
		if (mLayout != null)
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	/**
	 * doBackStep first collapses an expanded player or pops one fragment; then the panel is
	 * hidden, the content is reset, media is released and the orientation is unlocked.
	 */
	public void closePlayer() {
		doBackStep();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		if (mLayout != null) {
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			ViewGroup content = (ViewGroup) findViewById(R.id.layout_content);
			content.setX(0);
			content.setY(0);
			content.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(SlidingUpPanelLayout.LayoutParams.MATCH_PARENT,
					SlidingUpPanelLayout.LayoutParams.MATCH_PARENT));
		}
		if (playerView != null)
			playerView.cleanMediaPlayer();
		MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (playerView != null) {
			playerView.mIsRotationLocked = false;
			playerView.controller.displayLockRotationButton();
		}
		// The banner comes back only in portrait, matching doConfigurationChanged.
		if (_bannerView != null && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			_bannerView.setVisibility(View.VISIBLE);
	}

	private void showAbout() {
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);

	}

	/**
	 * Each ad network is set up only when AdConfig enables it for this run; a rewarded video may
	 * also show at start.
	 */
	private void registerAdsId() {
		if (AdConfig.isStartAppBannerAdsShowInRunning() || AdConfig.isStartAppIntersitialAdsShowInRunning()) {
			registerStartAppAdsId();
		}
		if (AdConfig.isShowRewardedVideoWhenStart()) {
			showRewardedAdsVideo();
		}
		if (AdConfig.isFANBannerAdsShowInRunning())
			registerFANAdsId();
		if (AdConfig.isFANIntersitialAdsShowInRunning())
			loadFANInterstitialAd();
	}

	/**
	 * Loads a new rewarded StartApp ad on each call and shows it as soon as it arrives; a failure
	 * is only logged.
	 */
	public void showRewardedAdsVideo() {
		final StartAppAd rewardedVideo = new StartAppAd(this);
		rewardedVideo.setVideoListener(new VideoListener() {
			@Override
			public void onVideoCompleted() {
				Log.i("onVideoCompleted", "Rewarded video has completed - grant the user his reward");
			}
		});
		rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {

			@Override
			public void onReceiveAd(Ad arg0) {
				rewardedVideo.showAd();
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0) {
				Log.e(TAG, "Failed to load rewarded video with reason: " + arg0.getErrorMessage());
			}
		});
	}

	/**
	 * Only attaches the given adapter to the list.
	 */
	public void showNativeAds(ListView listview, BaseAdapter baseAdapter) {
		listview.setAdapter(baseAdapter);
	}

	void registerFANAdsId() {
		try {
			// A banner registered before is replaced, not stacked.
			if (adView != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
				adView.destroy();
			}
			// The placement id comes from the current version info, so a config download that
			// changes FANBannerId leads here again.
			adView = new AdView(this, AppStateManager.getVersionInfo().FANBannerId, AdSize.BANNER_HEIGHT_50);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main_content);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Pinned to the bottom centre of the main content layout.
			layout.addView(adView, params);
			adView.setAdListener(new AdListener() {
				@Override
				public void onError(com.facebook.ads.Ad arg0, AdError arg1) {
					Log.i("Error", "Load FAN failed");
				}

				@Override
				public void onAdLoaded(com.facebook.ads.Ad arg0) {
					Log.i("Error", "Load FAN OK");
				}

				@Override
				public void onAdClicked(com.facebook.ads.Ad arg0) {
					Log.i("Error", "Load FAN Clicked");
				}
			});
			adView.loadAd();
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}
	
	/**
	 * Assigns a fresh interstitial and starts loading it; onResumeFragments or exit show it once
	 * isAdLoaded is true.
	 */
	void loadFANInterstitialAd(){
		interstitialAd = new InterstitialAd(this, AppStateManager.getVersionInfo().FANIntersitialId);
		interstitialAd.setAdListener(new InterstitialAdListener() {
			
			@Override
			public void onError(com.facebook.ads.Ad arg0, AdError arg1) {
				Log.i("Error", "loadFANInterstitialAd onError");
				
			}
			
			@Override
			public void onAdLoaded(com.facebook.ads.Ad arg0) {
				Log.i("Error", "loadFANInterstitialAd onAdLoaded");
				
			}
			
			@Override
			public void onAdClicked(com.facebook.ads.Ad arg0) {
				Log.i("Error", "loadFANInterstitialAd onAdClicked");
			}
			
			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
				Log.i("Error", "loadFANInterstitialAd onInterstitialDisplayed");
				
			}
			
			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
				Log.i("Error", "loadFANInterstitialAd onInterstitialDismissed");
				
			}
		});
		interstitialAd.loadAd();
	}

	/**
	 * Registers StartApp through AdConfig, starts loading an interstitial, and places a StartApp
	 * banner at the bottom of the main content.
	 */
	void registerStartAppAdsId() {
		try {
			AdConfig.registerAds();
			startAppAd = new StartAppAd(this);
			startAppAd.loadAd(new AdEventListener() {

				@Override
				public void onReceiveAd(Ad ad) {
					Log.i("Error", "Load Startapp OK");
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0) {
					Log.i("Error", "Load Startapp failed");
				}
			});
			// A banner registered before is replaced, not stacked.
			if (_bannerView != null)
				((ViewGroup) _bannerView.getParent()).removeView(_bannerView);
			_bannerView = new AdsViewBanner(this);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main_content);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(_bannerView, params);
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}

	/**
	 * With isCheckTime it returns false until the wait has passed, which is ShowAdsInRunningTime
	 * before the first ad and ShowAdsInRunningRepeatTime after it; for example, with a wait of
	 * 60000 and 45000 ms passed, nothing shows. Only a ready StartApp ad is shown. It returns true
	 * only when an ad was shown, and any error returns false.
	 */
	public boolean showIntersitialAds(boolean isCheckTime) {
		try {
			long passed = new Date().getTime() - _startedTime;
			int totalAlive = _isShowIntersitial ? (AppStateManager.getVersionInfo().ShowAdsInRunningRepeatTime)
					: (AppStateManager.getVersionInfo().ShowAdsInRunningTime);
			if (isCheckTime && passed <= totalAlive)
				return false;
			if (AdConfig.isStartAppIntersitialAdsShowInRunning()) {
				if (startAppAd != null && startAppAd.isReady()) {
					startAppAd.showAd();
					// The next ad is loaded right after showing, so one can be ready for the next
					// call, and the clock restarts.
					startAppAd.loadAd();
					_isShowIntersitial = true;
					_startedTime = new Date().getTime();
					return true;
				}
			}
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
		return false;
	}

	/**
	 * Each call creates its own Timer. The task stays referenced in the static list until it runs
	 * and then removes itself and ends its timer.
	 */
	public void runInNextLoopUI(final Runnable run, long timeInMiliseconds) {
		final Timer timer = new Timer();
		TimerTask callbackRunning = new TimerTask() {
			public void run() {
				try {
					// The runnable is posted to the UI thread; the timer thread only schedules it.
					runOnUiThread(run);
					removeTimerTask(this);
					timer.cancel();
				} catch (Throwable ex) {
				}
			}
		};
		if (mTimerCallback == null)
			mTimerCallback = new Vector<TimerTask>(3);

		synchronized (mTimerCallback) {
			mTimerCallback.add(callbackRunning);
		}
		timer.schedule(callbackRunning, timeInMiliseconds);
	}

	/**
	 * Locks the same list as runInNextLoopUI; it is called from the timer thread once a task has
	 * run.
	 */
	static void removeTimerTask(TimerTask task) {
		synchronized (mTimerCallback) {
			mTimerCallback.remove(task);
		}
	}

	/**
	 * Fetches the remote config, with at most three attempts and a 2 s sleep before each retry. On
	 * event 3 it applies the config and registers again any enabled ad network whose id changed;
	 * on events 9 or 10 it calls itself again.
	 */
	private void downloadNewVersion() {
		_numOfTry++;
		if (_numOfTry > 3)
			return;
		if (_numOfTry > 1) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				AppUtils.showDebugTrace(e);
			}
		}
		AppUtils.download(new DownloadListener() {
			@Override
			public void onEvent(Object sender, int eventId, int bytesRead, Object data) {
				if (eventId == 3) {
					// load finish
					try {
						byte[] byteData = (byte[]) data;
						// Only the first bytesRead bytes hold the payload; they are decoded with
						// the platform default charset.
						String content = new String(byteData, 0, bytesRead);
						// The old ids are captured before the update so that changes can be
						// detected.
						String oldApp = AppStateManager.getVersionInfo().AdsId;
						String oldAdmob = AppStateManager.getVersionInfo().AdmobIntersitialAdUnitId;
						String oldFANBanner = AppStateManager.getVersionInfo().FANBannerId;
						String oldFANIntersitial = AppStateManager.getVersionInfo().FANIntersitialId;
						boolean isShowBanner = AdConfig.isShowBannerAds();
						VersionUpdater.processUpdateVersion(content);
						// mVersionInfo is replaced, and the new ids are read back through
						// getVersionInfo.
						AppStateManager.mVersionInfo = VersionUpdater.getVersionInfo(content);

						String newApp = AppStateManager.getVersionInfo().AdsId;
						String newAdmob = AppStateManager.getVersionInfo().AdmobIntersitialAdUnitId;
						String newFANBanner = AppStateManager.getVersionInfo().FANBannerId;
						String newFANIntersitial = AppStateManager.getVersionInfo().FANIntersitialId;
						// A changed id matters only when that network is enabled; registration
						// touches views, so it is posted to the UI thread. For example, if
						// FANBannerId changes and the FAN banner runs, registerFANAdsId replaces
						// the banner.
						if (!oldApp.equals(newApp) && (AdConfig.isStartAppBannerAdsShowInRunning() || AdConfig.isStartAppIntersitialAdsShowInRunning())) {
							System.out.println("register new startapp appid");
							MainActivity.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									registerStartAppAdsId();

								}
							});
						}
						if (!oldFANBanner.equals(newFANBanner) && AdConfig.isFANBannerAdsShowInRunning()) {
							System.out.println("register new fan banner");
							MainActivity.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									registerFANAdsId();
								}
							});
						}
						if (!oldFANIntersitial.equals(newFANIntersitial) && AdConfig.isFANIntersitialAdsShowInRunning()) {
							System.out.println("register new fan intersitial");
							MainActivity.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadFANInterstitialAd();
								}
							});
						}

						if (!oldAdmob.equals(newAdmob)) {
							System.out.println("register new admob appid");
							MainActivity.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
								}
							});
						}

					} catch (Throwable ex) {
						AppUtils.showDebugTrace(ex);
					}
				}
				// retry the download on these events
				if (eventId == 9 || eventId == 10) {

					downloadNewVersion();
				}
			}
		}, AppUtils.buildUrlNoCache(AppUtils.combinePaths("https://app-config.example/xml/music", "app1x.xml")));
	}

	private void handleLockScreenEvent() {
		// Starts only once; a second call keeps the existing timer.
		if (_timer == null) {
			_timer = new Timer();
			// Every minute, keep the screen on while a video is playing
			_task = new TimerTask() {
				@Override
				public void run() {
					MainActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The keep-screen-on flag follows playback, so it is cleared at
								// the first tick after the video stops.
								if (playerView != null && playerView.isPlaying())
									MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								else
									MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							} catch (Throwable ex) {
								AppUtils.showDebugTrace(ex);
							}
						}
					});

				}
			};
			_timer.schedule(_task, 1 * 60 * 1000, 1 * 60 * 1000);
		}
	}
}
