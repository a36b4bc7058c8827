/*
 * Plays one video at a time inside an inflated layout and drives a PlayerYoutubeController, which
 * calls back into this view for play, pause, seek, quality, repeat and shuffle. A video is first
 * resolved by one of two loaders, offline or online. Their success callbacks reach setDataSource,
 * which replaces the MediaPlayer, sets the source and prepares it. onPrepared then attaches the
 * surface, seeks to any saved position and starts playback. When the activity is not in front, the
 * load is deferred through _isNeedReinit until start() is called. Track changes go through the
 * shared AppStateManager.playingInfo list and MainActivity.play, following the repeat and shuffle
 * settings kept in PlayerSettings.
 */
package com.music.main;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.music.MainActivity;
import com.music.views.BusyView;
import com.musicforyoutube.R;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Random;

import unnamed.AppConstants.RepeatMode;
import unnamed.AppConstants.StorageMode;
import unnamed.AppConstants.ToggleState;
import unnamed.AppStateManager;
import unnamed.AppUtils;
import unnamed.BitmapFileUtils;
import unnamed.BusyViewManager;
import unnamed.OfflineVideoLoader;
import unnamed.PlayerSettings;
import unnamed.PlayingInfo;
import unnamed.VideoInfo;
import unnamed.YoutubeUrlLoader;

public class PlayerYoutubeView extends FrameLayout implements OnPreparedListener {

	/**
	 * Inflated player layout; the surface and the container that holds the busy view are both
	 * looked up inside it.
	 */
	private ViewGroup containerView;

	/**
	 * Assigned only in setDisplay(), so it stays null until that first runs, normally from
	 * onPrepared.
	 */
	SurfaceView videoSurface;
	private boolean isFullScreen;

	/**
	 * True from onPrepared until the next reset or clean; while false, getCurrentPosition returns
	 * 0 and the 15-second seeks do nothing.
	 */
	private boolean _isReady = false;

	/**
	 * Set when a source arrives while the activity is not in front; start() then loads that source
	 * and clears the flag.
	 */
	private boolean _isNeedReinit;

	MediaPlayer player;
	

	public PlayerYoutubeController controller;
	
	private VideoInfo playingVideo;
	
	private OfflineVideoLoader videoOfflineDetector;

	private YoutubeUrlLoader mp4urlDetector;

	/**
	 * Overwritten from PlayerSettings in the constructor, so this initial value only holds before
	 * that.
	 */
	public RepeatMode mRepeatType = RepeatMode.RepeatAll;

	public boolean mIsHDExisted;

	/**
	 * Stream URLs keyed by quality label; changeQuality reads the "360" and "720" entries.
	 */
	public Dictionary<String, String> mQualityUrlMapping;

	public boolean mIsRotationLocked = false;

	public String mMediaUrl;

	/**
	 * Duration in ms cached in onPrepared, used by the completion listener to tell a real end from
	 * an early completion.
	 */
	private long _currentDuration = 0;

	public boolean mIsQualityHD;

	public String mQuality;

	/**
	 * Position in ms to resume from after the next prepare; set by changeQuality and cleared only
	 * by cleanMediaPlayer.
	 */
	public int mPosition;

	private BusyView _busyView;

	/**
	 * Read from PlayerSettings when the object is created and saved back by doShuffleAction.
	 */
	public ToggleState mShuffleType = PlayerSettings.getShuffleType();

	public boolean mIsNetworkError;

	public PlayerYoutubeView(Context context, View container,
			VideoInfo playingVideo) {
		super(context);
		mRepeatType = PlayerSettings.getRepeatType();
		this.playingVideo = playingVideo;
		containerView = (ViewGroup) MainActivity.getInstance()
				.getLayoutInflater().inflate(R.layout.youtube_player, null);

		controller = new PlayerYoutubeController(containerView.getContext(),
				container);

		player = new MediaPlayer();
		mIsNetworkError = false;
		videoOfflineDetector = new OfflineVideoLoader(this);
		mp4urlDetector = new YoutubeUrlLoader(this);
		// Only one loader is started, chosen by isOffline; the matching success callback below
		// continues to setDataSource.
		if (playingVideo.isOffline) {
			videoOfflineDetector.loadVideoOffline(this.playingVideo);
		} else {
			mp4urlDetector.loadVideoMp4URL(this.playingVideo);
		}
		addView(containerView);

		// Binds and anchors the controller, which also shows it; the hide() that follows leaves it
		// hidden at start.
		setPlayerController();

		this.controller.hide();
		this.controller.setSongTitle(this.playingVideo.getTitle());
	}

	public SurfaceView getVideoSurface() {
		return videoSurface;
	}

	/**
	 * Switches to another video without touching the current MediaPlayer, which is released only
	 * when setDataSource runs for the new source. Clearing _isNeedReinit drops any deferred load
	 * for the previous video.
	 */
	public void updateNewVideo(VideoInfo v) {

		this.playingVideo = v;
		mIsNetworkError = false;
		_isNeedReinit = false;
		controller.hideNetworkError();
		this.controller.setSongTitle(v.getTitle());
		if (v.isOffline) {
			videoOfflineDetector.loadVideoOffline(v);
		} else {
			mp4urlDetector.loadVideoMp4URL(v);
		}
		showBusyAnimation();

	}

	public MediaPlayer getMediaPlayer() {
		return player;
	}
	public SurfaceView getSurfaceView() {
		return videoSurface;
	}

	/**
	 * Runs once the player built by setDataSource is prepared. It marks the player ready, caches
	 * the duration, attaches the surface, resumes at mPosition and starts playback, and only then
	 * installs the completion, info and touch listeners.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		_isReady = true;
		hideBusyAnimation();
		_currentDuration = mp.getDuration();
		setDisplay();
		// Zero means start from the beginning; a nonzero value comes from changeQuality, so the
		// new stream continues where the old one stopped.
		if (mPosition != 0) {
			player.seekTo(mPosition);
		}

		player.start();
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {				
				// Only a completion at position 0 or within 500 ms of the cached duration counts
				// as a finished track. Example: duration 200000 and position 199700 give 300, so
				// doNext(false) runs; position 120000 gives 80000, and the event is ignored.
				if(mp.getCurrentPosition() == 0 || _currentDuration - mp.getCurrentPosition() < 500) {
					doNext(false);
				}
				

			}
		});
		player.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					showBusyAnimation();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					hideBusyAnimation();
				}
				// Returning false leaves the info event marked as not handled.
				return false;
			}
		});

		videoSurface.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				controller.show();
				// Not consuming the touch lets the event continue after the controller is shown.
				return false;
			}
		});
		this.controller.updatePausePlay();
	}

	/**
	 * Nothing is attached while the app is in the background, though videoSurface is always set.
	 * If the surface is not yet valid, nothing is attached here.
	 */
	public void setDisplay() {
		videoSurface = (SurfaceView) containerView
				.findViewById(R.id.videoSurface);
		if (!MainActivity.getInstance().mIsInBackground) {

			SurfaceHolder videoHolder = videoSurface.getHolder();

			if (videoSurface.getHolder().getSurface().isValid()) {
				setDisplay(videoHolder);
			}
		}
	}
	
	/**
	 * A null holder detaches the video output. Otherwise it registers a callback that detaches on
	 * surfaceDestroyed and reattaches on surfaceCreated, then attaches right away. Each call adds
	 * another callback to the same holder.
	 */
	public void setDisplay(SurfaceHolder videoHolder) {
		if (player != null) {
			if (videoHolder == null) {
				player.setDisplay(null);

			} else {
				videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				videoHolder.addCallback(new Callback() {

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						// The player may be null after cleanMediaPlayer, so any error here is
						// ignored and the surface callback never throws.
						try {
							player.setDisplay(null);
							BitmapFileUtils.trace("SET SURFACE OFF - surface DESTROYED");
						} catch (Throwable e) {
						}

					}

					@Override
					public void surfaceCreated(SurfaceHolder holder) {

						try {
							BitmapFileUtils.trace("------------SURFACE CREATED");
							BitmapFileUtils.trace("SET SURFACE ON - surface created");
							if (holder.getSurface() != null) {
								player.setDisplay(holder);

							}
						} catch (Throwable e) {
						}

					}

					@Override
					public void surfaceChanged(SurfaceHolder holder,
							int format, int width, int height) {
						try {
							BitmapFileUtils.trace("------------SURFACE size changed, w/h="
									+ width + "/" + height);
						} catch (Throwable e) {
						}

					}
				});

				if (videoHolder.getSurface() != null) {
					try {
						BitmapFileUtils.trace("SET SURFACE ON");

						player.setDisplay(videoHolder);
					} catch (Throwable e) {
					}

				}

			}

		}

	}

	/**
	 * Final teardown: stops playback, unhooks the listeners, releases and nulls the player, and
	 * clears the quality state and resume position. Afterwards player stays null, so every
	 * null-guarded control becomes a no-op until resetMediaPlayer creates a new one. Any error is
	 * swallowed.
	 */
	public void cleanMediaPlayer() 
	{
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				// Listeners are cleared before reset and release, so no callback reaches this view
				// from a player being torn down.
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
				player.setOnPreparedListener(null);
				player.reset();
				player.release();
				player = null;
				
				mIsQualityHD = false;
				mQuality = null;
				mMediaUrl = null;
				mIsHDExisted = false;
				mQualityUrlMapping = new Hashtable<String, String>();
				mPosition = 0;
				_isReady = false;
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Stops without releasing; playing again needs a new prepare, which setDataSource provides.
	 */
	public void stopMedia() {
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * Same release steps as cleanMediaPlayer, but it leaves a fresh idle player in place and keeps
	 * mPosition and the quality fields. changeQuality relies on this to resume at the saved
	 * position.
	 */
	public void resetMediaPlayer() {
		try {
			_isReady = false;
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
				player.setOnPreparedListener(null);
				player.reset();
				player.release();
				player = null;
			}
			player = new MediaPlayer();
		} catch (Throwable e) {
		}

	}

	@SuppressWarnings("deprecation")
	public void onVideoOfflineSuccess() throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		// When the activity is not in front, IsVideoPlaying is raised and _isNeedReinit defers the
		// load to the next start(); otherwise the source is loaded now.
		if (!MainActivity.getInstance().IsInFront) {
			MainActivity.getInstance().IsVideoPlaying = true;
			_isNeedReinit = true;
		}

		if (!_isNeedReinit) {
			setDataSource();
		}
	}


	@SuppressWarnings("deprecation")
	public void onVideoMp4URLSuccess() throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {

		// Same deferral rule as onVideoOfflineSuccess; changeQuality also calls this to reload at
		// the new quality.
		if (!MainActivity.getInstance().IsInFront) {
			MainActivity.getInstance().IsVideoPlaying = true;
			_isNeedReinit = true;
		}

		if (!_isNeedReinit) {
			setDataSource();
		}
	}

	

	public void onVideoOfflineFailed(final VideoInfo playingVideo,
			final String errorMessage, final int errorCode) {
		// The UI work is posted to the main thread, so this may be called from any thread. Codes
		// that checkEventNetwork accepts also switch the controller to its network error state.
		// The toast and the busy hide happen in every case.
		MainActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (BitmapFileUtils.checkEventNetwork(errorCode)) {
					mIsNetworkError = true;
					controller.updateNetworkError();
				}			

				AppUtils.showMessageToast(errorMessage);
				hideBusyAnimation();
			}
		});
	}

	public void onVideoMp4URLFailed(final VideoInfo playingVideo,
			final String errorMessage, final int errorCode) {
		// Same handling as onVideoOfflineFailed; setDataSource also reports its own failures here
		// with error code 0.
		MainActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (BitmapFileUtils.checkEventNetwork(errorCode)) {
					mIsNetworkError = true;
					controller.updateNetworkError();
				}		

				
				AppUtils.showMessageToast(errorMessage);
				hideBusyAnimation();
			}
		});
	}

	public void showBusyAnimation() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewGroup videoSurfaceContainer = (ViewGroup) containerView
						.findViewById(R.id.videoSurfaceContainer);
				// The previous _busyView is passed in and the returned one is kept, so
				// hideBusyAnimation removes the same view.
				_busyView = BusyViewManager.getInstance().showBusyAnimation(
						videoSurfaceContainer, _busyView);
				// Touching the busy overlay shows the controller, just as touching the surface
				// does.
				_busyView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						controller.show();
						return false;
					}
				});
			}
		});
	}

	public void hideBusyAnimation() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewGroup videoSurfaceContainer = (ViewGroup) containerView
						.findViewById(R.id.videoSurfaceContainer);
				BusyViewManager.getInstance().hideBusyAnimation(
						videoSurfaceContainer, _busyView);
			}
		});
	}

	/**
	 * Jumps 15 s back, clamped at 0; for example, at 10000 ms the target -5000 becomes 0.
	 */
	public void seekBackward() {
		
		if (player != null && _isReady == true) {
			int pos = getCurrentPosition() - 15000;
			if (pos < 0) {
				pos = 0;
			}
			player.seekTo(pos);
		}
		
	}

	/**
	 * Jumps 15 s ahead; a target past the end lands 1 s before the end. For example, duration
	 * 60000 at position 50000 gives 65000, so it seeks to 59000.
	 */
	public void seekForward() {
		if (player != null && _isReady == true) {
			int pos = getCurrentPosition() + 15000;
			if (pos > player.getDuration()) {
				pos = player.getDuration() - 1000;
			}
			player.seekTo(pos);
		}
	}

	public int getBufferPercentage() {
		return 0;
	}

	
	
	
	/**
	 * Returns 0 until onPrepared has run, so changeQuality saves 0 for a player that is still
	 * preparing.
	 */
	public int getCurrentPosition() {
        if (player != null && _isReady == true)
        {
            return player.getCurrentPosition();
        }
        else
        {
            return 0;
        }
    }

	/**
	 * Unlike getCurrentPosition, this asks the player even before it is prepared.
	 */
	public int getDuration() {
		if (player == null) {
			return 0;
		}
		return player.getDuration();
	}

	public boolean isPlaying() {
		if (player == null) {
			return false;
		}
		return player.isPlaying();
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public void seekTo(int pos) {
		if (player != null) {
			player.seekTo(pos);
		}
	}

	/**
	 * Resumes the current player first; a load deferred while in the background then runs and
	 * replaces that player with a new one prepared from mMediaUrl.
	 */
	public void start() {
		if (player != null) {
			player.start();
		}
		if (_isNeedReinit) {
			setDataSource();	
			_isNeedReinit = false;
		}

	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Toggles between the "360" and "720" URLs when an HD stream exists, records the choice in
	 * AppStateManager, saves the position and reloads through onVideoMp4URLSuccess. That reload is
	 * deferred when the activity is not in front. mIsQualityHD flips only after the call returns,
	 * so it stays unchanged if the reload throws.
	 */
	public void changeQuality() {

		if (mIsHDExisted) {
			if (mIsQualityHD) {
				AppStateManager.setQuality("360");
				mMediaUrl = mQualityUrlMapping.get("360");

			} else {
				AppStateManager.setQuality("720");
				mMediaUrl = mQualityUrlMapping.get("720");
			}

			try {

				showBusyAnimation();
				mPosition = getCurrentPosition();
				onVideoMp4URLSuccess();
				mIsQualityHD = !mIsQualityHD;

			} catch (Throwable e) {
			}

		}

	}

	public void setFullScreen(boolean isfullScreen) {
		this.isFullScreen = isfullScreen;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebinds and re-anchors the controller after a configuration change such as rotation,
		// which also shows it.
		super.onConfigurationChanged(newConfig);
		setPlayerController();
	}

	public void setPlayerController() {
		this.controller.setMediaPlayer(this);
		this.controller.setAnchorView((ViewGroup) containerView
				.findViewById(R.id.videoSurfaceContainer));
		this.controller.show();
		this.controller.setSongTitle(this.playingVideo.getTitle());
	}

	/**
	 * In full screen, a back press only requests portrait orientation and is consumed; otherwise
	 * false lets the caller handle it.
	 */
	public boolean onBackPressed() {
		if (isFullScreen) {
			MainActivity.getInstance().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			this.controller.show();
			return true;
		}
		return false;
	}

	public void visibleController(boolean isShow) {
		if (isShow) {
			this.controller.show();
		} else {
			this.controller.hide();
		}
	}

	/**
	 * Moves back in the shared playing list and plays through MainActivity. With shuffle on, any
	 * index may be picked, including the current one. Otherwise the index wraps from first to
	 * last, so index 0 in a list of 5 becomes 4. Repeat mode is not consulted, and any error is
	 * swallowed.
	 */
	public void doPrevious() {
		try {
			if (AppStateManager.playingInfo.playingSongList.size() < 1) {
				return;
			}

			PlayingInfo playingInfo = AppStateManager.playingInfo;
			int currentIndex = playingInfo.getCurrentIndex();
			if (mShuffleType == ToggleState.On) {
				int i = new Random()
						.nextInt(playingInfo.playingSongList.size());
				playingInfo.currentSongInfo = playingInfo.playingSongList
						.elementAt(i);

				MainActivity.getInstance().play(playingInfo.currentSongInfo,
						false);
			} else {

				if (currentIndex > 0) {
					currentIndex--;
				} else {
					currentIndex = AppStateManager.playingInfo.playingSongList
							.size() - 1;
				}
				playingInfo.currentSongInfo = playingInfo.playingSongList
						.elementAt(currentIndex);

				MainActivity.getInstance().play(playingInfo.currentSongInfo,
						false);
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * Toggles play and pause. After a natural completion the player is not playing, so start()
	 * plays the same track again from the beginning.
	 */
	private void replay() {
		if (player != null ) {
			if (player.isPlaying()) {
				player.pause();	
			} else {
				player.start();
			}
			this.controller.updatePausePlay();
		}
	}

	/**
	 * isUserRequest separates a tap on next from the automatic call at track end. Shuffle picks a
	 * random index, and RepeatAll advances with wrap-around. RepeatOne replays on automatic calls
	 * and advances on user ones. Off advances only on user requests and otherwise just refreshes
	 * the play button, so playback stops after the track.
	 */
	public void doNext(boolean isUserRequest) {
		try {
			if (AppStateManager.playingInfo.playingSongList.size() < 1) {
				return;
			}

			PlayingInfo playingInfo = AppStateManager.playingInfo;
			int currentIndex = playingInfo.getCurrentIndex();
			if (mShuffleType == ToggleState.On) {
				int i = new Random()
						.nextInt(playingInfo.playingSongList.size());
				playingInfo.currentSongInfo = playingInfo.playingSongList
						.elementAt(i);

				MainActivity.getInstance().play(playingInfo.currentSongInfo,
						false);
			} else {
				if (mRepeatType == RepeatMode.RepeatAll) {
					// Wraps from the last index to 0; for example, index 4 in a list of 5 becomes
					// 0.
					if (currentIndex < playingInfo.playingSongList.size() - 1) {
						currentIndex++;
					} else {
						currentIndex = 0;
					}
					playingInfo.currentSongInfo = playingInfo.playingSongList
							.elementAt(currentIndex);

					MainActivity.getInstance().play(
							playingInfo.currentSongInfo, false);

				} else if (mRepeatType == RepeatMode.RepeatOne) {
					if (!isUserRequest) {
						replay();
					} else {
						if (currentIndex < playingInfo.playingSongList.size() - 1) {
							currentIndex++;
						} else {
							currentIndex = 0;
						}
						playingInfo.currentSongInfo = playingInfo.playingSongList
								.elementAt(currentIndex);

						MainActivity.getInstance().play(
								playingInfo.currentSongInfo, false);
					}
				} else {
					if (isUserRequest) {
						if (currentIndex < playingInfo.playingSongList.size() - 1) {
							currentIndex++;
						} else {
							currentIndex = 0;
						}
						playingInfo.currentSongInfo = playingInfo.playingSongList
								.elementAt(currentIndex);

						MainActivity.getInstance().play(
								playingInfo.currentSongInfo, false);
					} else {
						controller.updatePausePlay();
					}
				}
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * Advances one track, ignoring shuffle and repeat; at the last index nothing happens, since
	 * there is no wrap.
	 */
	public void doNext() {
		PlayingInfo playingInfo = AppStateManager.playingInfo;
		int currentIndex = playingInfo.getCurrentIndex();
		if (currentIndex < playingInfo.playingSongList.size() - 1) {
			currentIndex++;
			playingInfo.currentSongInfo = playingInfo.playingSongList
					.elementAt(currentIndex);

			MainActivity.getInstance().play(playingInfo.currentSongInfo, false);
		}
	}

	public void collapse() {
		MainActivity.getInstance().collapsePlayer();
	}

	public void close() {
		MainActivity.getInstance().closePlayer();
	}

	/**
	 * Cycles RepeatAll, RepeatOne, Off and back to RepeatAll, saving each choice.
	 */
	public void doRepeatAction() {
		mRepeatType = mRepeatType == RepeatMode.RepeatAll ? RepeatMode.RepeatOne
				: (mRepeatType == RepeatMode.RepeatOne ? RepeatMode.Off
						: RepeatMode.RepeatAll);
		PlayerSettings.SavePlayerRepeatSetting(mRepeatType);
	}

	public void doShuffleAction() {
		mShuffleType = (mShuffleType == ToggleState.On) ? ToggleState.Off
				: ToggleState.On;
		PlayerSettings.SavePlayerShuffleSetting(mShuffleType);
	}

	public void addToPlaylist() {
		// Always stored with StorageMode.Online, whatever isOffline is for this video.
		AppStateManager.addToPlaylist(this.playingVideo, StorageMode.Online);
	}

	/**
	 * Forces sensor landscape; unlockRotation hands orientation back to the system default.
	 */
	public void lockRotation() {
		MainActivity.getInstance().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		mIsRotationLocked = true;

	}

	public void unlockRotation() {
		MainActivity.getInstance().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mIsRotationLocked = false;
	}

	@SuppressWarnings("deprecation")
	private void setDataSource() {
		try {
			resetMediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A partial wake lock keeps the CPU running during playback while the screen is off.
			player.setWakeMode(containerView.getContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			if (playingVideo.isOffline) {
				player.setDataSource(mMediaUrl);
				player.prepare();
				player.setOnPreparedListener(this);
			} else {
				player.setDataSource(containerView.getContext(),
						Uri.parse(mMediaUrl));
				player.setOnPreparedListener(this);
				player.prepareAsync();
			}
		} catch (Throwable e) {
			onVideoMp4URLFailed(playingVideo, "Can not play the video", 0);
		}
	}


}
