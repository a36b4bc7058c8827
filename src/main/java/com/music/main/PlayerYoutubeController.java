/*
 * Relays taps on the overlay and mini-player buttons to one PlayerYoutubeView, and writes that
 * player's state back into the labels and the seek bar: playing, repeat, shuffle, quality,
 * rotation lock and position. The constructor wires only the mini player. setMediaPlayer and then
 * setAnchorView must run before show, hide, setSongTitle or an overlay click, because those read
 * mPlayer and mRoot without null checks. show, hide, the progress runnable and the seek-bar
 * callbacks share mShowing and mShowTime. show stamps the time and starts a single updater chain,
 * and hide stops it.
 */
package com.music.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.music.MainActivity;
import com.musicforyoutube.R;

import unnamed.AppConstants.RepeatMode;
import unnamed.AppConstants.ToggleState;
import unnamed.BitmapFileUtils;

/**
 * The controls laid over the video (player_controller) and the play/pause, title and queue of the
 * mini player. While shown, the progress is refreshed every second, and a playing video hides the
 * controls 3 s after the last show().
 */
public class PlayerYoutubeController implements OnClickListener,
		OnSeekBarChangeListener {

	/**
	 * Compared with the SystemClock.uptimeMillis() time elapsed since mShowTime, so time the
	 * device spends in deep sleep does not count toward it.
	 */
	private static final int SHOW_TIMEOUT = 3000;

	private Context mContext;

	private PlayerYoutubeView mPlayer;

	private ViewGroup mRoot;

	private View mMiniPlayer;

	private SeekBar mSeekBar;

	private TextView mPositionText, mDurationText;

	private Button mPlayPause, mMiniPlayPause, mRepeat, mShuffle, mQuality,
			mRotation;

	private AlertDialog mQueueDialog;

	/**
	 * True while an mProgressUpdater chain is scheduled. show() checks it so that repeated calls
	 * do not start a second chain and double the refresh rate.
	 */
	private boolean mShowing;

	/**
	 * Uptime of the last show() or the last seek-bar touch. The auto-hide countdown runs from
	 * here.
	 */
	private long mShowTime;

	/**
	 * Built without arguments, the handler binds to the looper of the thread that creates the
	 * controller, so the updater runs on that thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the chain if the updater runs after hide().
			if (!mShowing) {
				return;
			}
			// A paused video keeps its controls. Example: shown at uptime 10 000, a playing video
			// hides on the first tick at or after 13 000.
			if (mPlayer.isPlaying()
					&& SystemClock.uptimeMillis() - mShowTime >= SHOW_TIMEOUT) {
				hide();
				return;
			}
			setProgress();
			// Reposting keeps the one-second loop alive until hide() or the timeout above ends it.
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Only the mini player is wired here. The overlay views stay null until setAnchorView runs.
	 */
	public PlayerYoutubeController(Context context, View miniPlayer) {
		mContext = context;
		mMiniPlayer = miniPlayer;
		mMiniPlayPause = (Button) miniPlayer
				.findViewById(R.id.miniplayer_play_pause);
		mMiniPlayPause.setOnClickListener(this);
		miniPlayer.findViewById(R.id.miniplayer_queue).setOnClickListener(this);
	}

	public void setMediaPlayer(PlayerYoutubeView player) {
		mPlayer = player;
	}

	/**
	 * The controls are inflated once and moved into the given container, over the video.
	 */
	public void setAnchorView(ViewGroup view) {
		// The tree is inflated with no parent, so it can later be moved from one container to
		// another.
		if (mRoot == null) {
			mRoot = (ViewGroup) LayoutInflater.from(mContext).inflate(
					R.layout.player_controller, null);
			int[] ids = { R.id.controller_collapse, R.id.controller_add,
					R.id.controller_quality, R.id.controller_rotation,
					R.id.controller_close, R.id.controller_previous,
					R.id.controller_rewind, R.id.controller_play_pause,
					R.id.controller_forward, R.id.controller_next,
					R.id.controller_repeat, R.id.controller_shuffle };
			for (int id : ids) {
				mRoot.findViewById(id).setOnClickListener(this);
			}
			mPlayPause = (Button) mRoot.findViewById(R.id.controller_play_pause);
			mRepeat = (Button) mRoot.findViewById(R.id.controller_repeat);
			mShuffle = (Button) mRoot.findViewById(R.id.controller_shuffle);
			mQuality = (Button) mRoot.findViewById(R.id.controller_quality);
			mRotation = (Button) mRoot.findViewById(R.id.controller_rotation);
			mPositionText = (TextView) mRoot.findViewById(R.id.controller_position);
			mDurationText = (TextView) mRoot.findViewById(R.id.controller_duration);
			mSeekBar = (SeekBar) mRoot.findViewById(R.id.controller_seek_bar);
			mSeekBar.setOnSeekBarChangeListener(this);
		}
		// A view can have only one parent, and addView throws IllegalStateException if it still
		// has one, so the tree is detached first.
		if (mRoot.getParent() != null) {
			((ViewGroup) mRoot.getParent()).removeView(mRoot);
		}
		view.addView(mRoot, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		// Each call restarts the hide countdown, even while the controls are already showing, and
		// rereads every label from the player's current fields.
		mShowTime = SystemClock.uptimeMillis();
		mRoot.setVisibility(View.VISIBLE);
		updatePausePlay();
		updateRepeat();
		updateShuffle();
		updateQuality();
		displayLockRotationButton();
		// Posting only when the flag goes from false to true keeps exactly one updater chain
		// running.
		if (!mShowing) {
			mShowing = true;
			mHandler.post(mProgressUpdater);
		}
	}

	public void hide() {
		// Clearing the flag and removing the callbacks together stop the chain. The next show()
		// starts a fresh one.
		mShowing = false;
		mHandler.removeCallbacks(mProgressUpdater);
		mRoot.setVisibility(View.GONE);
	}

	/**
	 * Needs mRoot, so setAnchorView must have run before this.
	 */
	public void setSongTitle(String title) {
		((TextView) mMiniPlayer.findViewById(R.id.miniplayer_title)).setText(title);
		((TextView) mRoot.findViewById(R.id.controller_title)).setText(title);
	}

	/**
	 * Both play/pause buttons get the same label: pause while playing, play otherwise.
	 */
	public void updatePausePlay() {
		int textResId = mPlayer.isPlaying() ? R.string.controller_pause
				: R.string.controller_play;
		mPlayPause.setText(textResId);
		mMiniPlayPause.setText(textResId);
	}

	/**
	 * The banner stays visible until hideNetworkError is called. show() also brings up the
	 * controls and restarts their countdown.
	 */
	public void updateNetworkError() {
		mRoot.findViewById(R.id.controller_network_error).setVisibility(
				View.VISIBLE);
		show();
	}

	public void hideNetworkError() {
		mRoot.findViewById(R.id.controller_network_error).setVisibility(
				View.GONE);
	}

	public void displayLockRotationButton() {
		// The label names the action a tap would take, so it reads unlock while rotation is
		// locked.
		mRotation.setText(mPlayer.mIsRotationLocked ? R.string.controller_unlock
				: R.string.controller_lock);
	}

	private void updateRepeat() {
		// Any mode other than RepeatAll or RepeatOne shows as off.
		mRepeat.setText(mPlayer.mRepeatType == RepeatMode.RepeatAll ? R.string.controller_repeat_all
				: (mPlayer.mRepeatType == RepeatMode.RepeatOne ? R.string.controller_repeat_one
						: R.string.controller_repeat_off));
	}

	private void updateShuffle() {
		mShuffle.setText(mPlayer.mShuffleType == ToggleState.On ? R.string.controller_shuffle_on
				: R.string.controller_shuffle_off);
	}

	private void updateQuality() {
		// The button appears only when an HD stream exists, but its label follows mIsQualityHD
		// either way.
		mQuality.setVisibility(mPlayer.mIsHDExisted ? View.VISIBLE : View.GONE);
		mQuality.setText(mPlayer.mIsQualityHD ? R.string.controller_quality_hd
				: R.string.controller_quality_sd);
	}

	private void setProgress() {
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			// Progress is in thousandths of the duration: 30 000 ms of 120 000 ms gives 250. The
			// long multiply avoids int overflow past about 2 147 483 ms. A zero duration leaves
			// the bar unchanged instead of dividing by zero.
			mSeekBar.setProgress((int) (1000L * position / duration));
		}
		// Scaling the buffer percentage by 10 puts it on the same 0–1000 scale, so 45 % gives 450.
		mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		// Milliseconds are cut to whole seconds before formatting, so 75 900 ms shows as 1:15.
		mPositionText.setText(BitmapFileUtils.secondToStringWithTrim(position / 1000));
		mDurationText.setText(BitmapFileUtils.secondToStringWithTrim(duration / 1000));
	}

	/**
	 * The queue opens in a dialog. The list view is created on first use and kept in
	 * MainActivity.mPlayingSongListView; each opening re-reads the playing list.
	 */
	private void showPlayingSongList() {
		MainActivity main = MainActivity.getInstance();
		// The dialog and its list view are built once and reused. Later calls only refresh the
		// list.
		if (mQueueDialog == null) {
			main.mPlayingSongListView = new PlayingSongListView(main);
			mQueueDialog = new AlertDialog.Builder(main).setView(
					main.mPlayingSongListView).create();
		}
		main.mPlayingSongListView.updateSongList();
		mQueueDialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both play/pause buttons share this branch, and the labels are refreshed right after the
		// toggle.
		if (id == R.id.controller_play_pause || id == R.id.miniplayer_play_pause) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
			updatePausePlay();
		} else if (id == R.id.miniplayer_queue) {
			showPlayingSongList();
			// Queue, collapse and close return early, so they skip the countdown restart below.
			return;
		} else if (id == R.id.controller_previous) {
			mPlayer.doPrevious();
		} else if (id == R.id.controller_next) {
			mPlayer.doNext(true);
		} else if (id == R.id.controller_rewind) {
			mPlayer.seekBackward();
		} else if (id == R.id.controller_forward) {
			mPlayer.seekForward();
		} else if (id == R.id.controller_repeat) {
			mPlayer.doRepeatAction();
		} else if (id == R.id.controller_shuffle) {
			mPlayer.doShuffleAction();
		} else if (id == R.id.controller_quality) {
			mPlayer.changeQuality();
		} else if (id == R.id.controller_rotation) {
			// The tap toggles the lock. The new label comes from show() below if the overlay is
			// visible.
			if (mPlayer.mIsRotationLocked) {
				mPlayer.unlockRotation();
			} else {
				mPlayer.lockRotation();
			}
		} else if (id == R.id.controller_add) {
			mPlayer.addToPlaylist();
		} else if (id == R.id.controller_collapse) {
			mPlayer.collapse();
			return;
		} else if (id == R.id.controller_close) {
			mPlayer.close();
			return;
		}
		// Any other tap on a visible overlay restarts its countdown and rereads the labels, which
		// picks up the repeat, shuffle, quality or rotation change made above. A tap while the
		// overlay is hidden, such as the mini play/pause, leaves it hidden.
		if (mRoot.getVisibility() == View.VISIBLE) {
			show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// setProgress calls from the updater also fire this callback with fromUser false, and only
		// the user's drags seek.
		if (fromUser) {
			// Inverse of setProgress: progress 250 on a 120 000 ms video seeks to 30 000 ms. The
			// long cast avoids overflow.
			int position = (int) ((long) mPlayer.getDuration() * progress / 1000);
			mPlayer.seekTo(position);
			mPositionText.setText(BitmapFileUtils.secondToStringWithTrim(position / 1000));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Restarts the countdown as a drag begins.
		mShowTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the bar restarts the countdown and rereads the labels. If the overlay was
		// hidden during the drag, this brings it back.
		show();
	}

}
