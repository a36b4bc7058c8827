/*
 * Robolectric tests of the player as a user meets it: playing a row of the TOP list, the
 * controller and mini player buttons, the Info, Suggestions and Author tabs, the end-of-video
 * rules and the choice of link quality. Each test starts MainActivity through AppHost, plays a row
 * with playTopRow, then clicks views and waits on the player or on the static playing state in
 * AppStateManager, PlayerSettings and HistoryStore. The static helpers at the end (playTopRow,
 * listIn, text, click) are shared with the other test classes in this package. click idles the
 * main looper after each tap, so assertions read the state after posted work has run.
 */
package com.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.music.main.PlayerYoutubeView;
import com.musicforyoutube.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import unnamed.AppConstants;
import unnamed.AppConstants.RepeatMode;
import unnamed.AppConstants.ToggleState;
import unnamed.AppStateManager;
import unnamed.FileUtils;
import unnamed.HistoryStore;
import unnamed.PlayerSettings;
import unnamed.VideoInfo;
import unnamed.YoutubeUrlLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {
	/**
	 * The served link prefix; the expected links join it with the video id and a quality suffix,
	 * such as mtv00000001_360.mp4 for row 1 at 360.
	 */
	static final String MEDIA = "http://youtube-web.example/media/";

	/** Starts the app, waits for the served TOP list and taps its row (1: "Summer Lights"). */
	static PlayerYoutubeView playTopRow(MainActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.list_video_view);
		// The tap below picks a row's view by its position, so the list must hold the served rows
		// first; a first title of "Slow Motion" shows that it does.
		assertTrue(AppHost.waitFor(() -> AppHost.titles(list).get(0).equals("Slow Motion"), 15000));
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		// The player is read only after the tap, as the first child of the video layout.
		PlayerYoutubeView player = (PlayerYoutubeView) ((ViewGroup) activity.findViewById(R.id.layout_video)).getChildAt(0);
		assertTrue(AppHost.waitFor(player::isPlaying, 15000));
		AppHost.frames(activity);
		return player;
	}

	@Test
	public void tapOnTopRowPlaysThenNextThenCollapseAndClose() throws Exception {
		MainActivity activity = AppHost.start().get();
		PlayerYoutubeView player = playTopRow(activity, 1);
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		assertEquals(PanelState.EXPANDED, panel.getPanelState());
		// The action bar has slid away from the controller's top row.
		View bar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(MEDIA + "mtv00000001_360.mp4", player.mMediaUrl);
		assertEquals("Summer Lights", text(activity, R.id.controller_title));
		assertEquals("Summer Lights", text(activity, R.id.miniplayer_title));
		assertEquals("Summer Lights", HistoryStore.getHistory().get(0).getTitle());

		// The end of the video plays the next row.
		player.seekTo(AppHost.MEDIA_DURATION - 300);
		AppHost.waitFor(() -> "Highway Fire".equals(text(activity, R.id.controller_title)) && player.isPlaying(), 15000);
		assertEquals(MEDIA + "mtv00000002_360.mp4", player.mMediaUrl);
		assertEquals("Highway Fire", HistoryStore.getHistory().get(0).getTitle());

		click(activity, R.id.controller_collapse);
		AppHost.frames(activity);
		assertEquals(PanelState.COLLAPSED, panel.getPanelState());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0f, bar.getTranslationY(), 0f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_miniplayer).getVisibility());
		// After the collapse the player view sits in the video content layout.
		assertSame(activity.findViewById(R.id.layout_video_content), player.getParent());
		// The next video in the mini player leaves the slide menu open to use.
		player.seekTo(AppHost.MEDIA_DURATION - 300);
		// Waiting until the mini player's title is no longer "Highway Fire" shows that the next
		// video started while the panel was collapsed.
		assertTrue(AppHost.waitFor(() -> !"Highway Fire".equals(text(activity, R.id.miniplayer_title)) && player.isPlaying(), 15000));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
		panel.setPanelState(PanelState.EXPANDED);
		AppHost.frames(activity);
		click(activity, R.id.controller_close);
		AppHost.frames(activity);
		assertEquals(PanelState.HIDDEN, panel.getPanelState());
		assertFalse(player.isPlaying());
	}

	@Test
	public void controllerControls() throws Exception {
		ActivityController<MainActivity> controller = AppHost.start();
		MainActivity activity = controller.get();
		PlayerYoutubeView player = playTopRow(activity, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.controller_root).getVisibility());
		// A touch at the origin, with times and meta state all 0, is enough to bring up the hidden
		// controller.
		player.getVideoSurface().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_root).getVisibility());
		AppHost.step();
		// "3:20" is the media's length as the controller shows it.
		assertEquals("3:20", text(activity, R.id.controller_duration));

		// Play/pause, in step with the mini player's.
		click(activity, R.id.controller_play_pause);
		assertFalse(player.isPlaying());
		assertEquals("Play", text(activity, R.id.controller_play_pause));
		// Resuming from the mini player must update the controller's label too, so both buttons
		// share one playing state.
		click(activity, R.id.miniplayer_play_pause);
		assertTrue(player.isPlaying());
		assertEquals("Pause", text(activity, R.id.controller_play_pause));
		assertEquals("Pause", text(activity, R.id.miniplayer_play_pause));

		// Seeks: -15 s stops at 0, the seek bar moves by its steps, +15 s stops 1 s before the end.
		click(activity, R.id.controller_rewind);
		// Rewinding 15 s from near the start would go below zero, so the position is held at 0; a
		// forward from 0 then lands on exactly 15000.
		assertEquals(0, player.getCurrentPosition());
		click(activity, R.id.controller_forward);
		assertEquals(15000, player.getCurrentPosition());
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.controller_seek_bar);
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		// The expected position treats the bar's progress as thousandths of the media: the
		// duration over 1000, times the progress, with 500 ms slack.
		assertEquals(AppHost.MEDIA_DURATION / 1000 * seekBar.getProgress(), player.getCurrentPosition(), 500);
		player.seekTo(190000);
		shadowOf(Looper.getMainLooper()).idle();
		click(activity, R.id.controller_forward);
		// With the 3:20 length shown above, 190000 + 15000 = 205000 would pass the end, so the
		// forward is clamped to MEDIA_DURATION - 1000.
		assertEquals(AppHost.MEDIA_DURATION - 1000, player.getCurrentPosition());

		// Quality: 720 exists, so the button shows; the switch keeps the position.
		player.seekTo(30000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_quality).getVisibility());
		assertEquals("360", text(activity, R.id.controller_quality));
		click(activity, R.id.controller_quality);
		assertTrue(AppHost.waitFor(player::isPlaying, 5000));
		assertEquals(MEDIA + "mtv00000001_720.mp4", player.mMediaUrl);
		// The switch resumes from the 30000 seek; the 1000 ms slack around 31000 allows for play
		// during the switch.
		assertEquals(31000, player.getCurrentPosition(), 1000);
		assertEquals("720", text(activity, R.id.controller_quality));

		// Next and previous.
		click(activity, R.id.controller_next);
		assertTrue(AppHost.waitFor(() -> player.isPlaying() && player.mMediaUrl != null, 15000));
		// The next video also opens at 720, since the quality picked above is kept for later
		// videos that have it.
		assertEquals(MEDIA + "mtv00000002_720.mp4", player.mMediaUrl);
		assertEquals("Highway Fire", text(activity, R.id.controller_title));
		click(activity, R.id.controller_previous);
		assertTrue(AppHost.waitFor(() -> player.isPlaying() && player.mMediaUrl != null, 15000));
		assertEquals("Summer Lights", text(activity, R.id.miniplayer_title));

		// Repeat and shuffle.
		player.getVideoSurface().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Repeat starts at "Repeat all", and one click moves it to "Repeat one".
		assertEquals("Repeat all", text(activity, R.id.controller_repeat));
		click(activity, R.id.controller_repeat);
		assertEquals("Repeat one", text(activity, R.id.controller_repeat));
		click(activity, R.id.controller_shuffle);
		assertEquals("Shuffle on", text(activity, R.id.controller_shuffle));

		// Rotation lock; turning the phone gives the full-screen player and back.
		click(activity, R.id.controller_rotation);
		// The first click locks the screen to landscape; the second click frees it.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("Unlock", text(activity, R.id.controller_rotation));
		click(activity, R.id.controller_rotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		// Switching the resource qualifiers and passing a configuration change acts as turning the
		// phone.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertTrue(player.isFullScreen());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertFalse(player.isFullScreen());

		// Add to playlist, and the playing queue.
		click(activity, R.id.controller_add);
		assertEquals("com.music.main.PlaylistSelectionActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.miniplayer_queue);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListView queue = (ListView) activity.mPlayingSongListView.getChildAt(0);
		// Twelve entries: the TOP list's rows 0 to 11, row 11 being the last.
		assertEquals(12, queue.getAdapter().getCount());
		// Queue position 2 is the row after "Summer Lights", the same "Highway Fire" that next
		// reached above.
		queue.performItemClick(null, 2, queue.getAdapter().getItemId(2));
		assertEquals("Highway Fire", unnamed.AppStateManager.playingInfo.currentSongInfo.getTitle());
	}

	@Test
	public void playerTabsInfoSuggestionsAuthor() throws Exception {
		MainActivity activity = AppHost.start().get();
		PlayerYoutubeView player = playTopRow(activity, 1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		// Info: the details, the description toggle, the comments (20 a page, then the last 5).
		ListView info = listIn(pager, 0);
		// After the Summer Lights video is chosen, the Info list grows to 23 rows: the details and
		// comments plus the first page of 20 comments.
		assertTrue(AppHost.waitFor(() -> info.getAdapter().getCount() == 23, 10000));
		View details = info.getChildAt(0);
		assertEquals(Arrays.asList("Aurora Lane - Summer Lights", "Aurora Lane Music", "8,219", "994,451 views", "Download"),
				AppHost.shownTexts(details));
		assertTrue(AppHost.shownTexts(info).containsAll(Arrays.asList("Comments", "Ben", "On repeat all day.")));
		// The action layout of the details row toggles the description, which is shown as visible
		// in the rebuilt first child after a step.
		details.findViewById(R.id.layout_action).performClick();
		AppHost.step();
		assertEquals(View.VISIBLE, info.getChildAt(0).findViewById(R.id.layout_description).getVisibility());
		AppHost.scrollToEnd(info);
		// Scrolling to the end fetches the second page of comments, bringing the list to 27 rows.
		assertTrue(AppHost.waitFor(() -> info.getAdapter().getCount() == 27, 10000));

		// Suggestions and Author load when their tab is first shown; a tap plays the row.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		ListView related = listIn(pager, 1);
		// The Suggestions list is empty until its tab is clicked, which proves it loads only when
		// first shown; the Author tab is checked the same way.
		assertEquals(0, related.getAdapter().getCount());
		tabs.getChildAt(1).performClick();
		assertTrue(AppHost.waitFor(() -> related.getAdapter().getCount() > 0, 10000));
		assertEquals(Arrays.asList("Aurora Lane - Paper Hearts", "Aurora Lane - Golden Hour (Official Video)"), AppHost.titles(related).subList(0, 2));
		ListView author = listIn(pager, 2);
		assertEquals(0, author.getAdapter().getCount());
		tabs.getChildAt(2).performClick();
		assertTrue(AppHost.waitFor(() -> author.getAdapter().getCount() > 0, 10000));
		assertEquals(8, author.getAdapter().getCount());
		assertEquals("Aurora Lane - Blue Sky Morning", AppHost.titles(author).get(7));
		// Author position 1 is "Paper Hearts", served as video 5, so its link ends in
		// mtv00000005_360.mp4.
		author.performItemClick(null, 1, author.getAdapter().getItemId(1));
		assertTrue(AppHost.waitFor(() -> player.isPlaying() && player.mMediaUrl != null, 15000));
		assertEquals(MEDIA + "mtv00000005_360.mp4", player.mMediaUrl);
		assertEquals("Aurora Lane - Paper Hearts", text(activity, R.id.controller_title));
		// Info follows the new video.
		info.setSelection(0);
		assertTrue(AppHost.waitFor(() -> AppHost.shownTexts(info.getChildAt(0)).contains("39,895"), 10000));
		assertEquals("Aurora Lane - Paper Hearts", AppHost.shownTexts(info.getChildAt(0)).get(0));
		// Its one comment has no next page: the end of the list asks for no more.
		assertTrue(AppHost.waitFor(() -> info.getAdapter().getCount() == 3, 10000));
		AppHost.scrollToEnd(info);
		AppHost.settle();
		assertEquals(3, info.getAdapter().getCount());

		// The next video played while Suggestions loads: the list holds only its suggestions.
		tabs.getChildAt(1).performClick();
		// Clicking next right after the Suggestions tab starts its load, so the load overlaps the
		// change of video.
		activity.findViewById(R.id.controller_next).performClick();
		assertTrue(AppHost.waitFor(() -> related.getAdapter().getCount() > 0, 10000));
		AppHost.settle();
		String playing = AppStateManager.playingInfo.currentSongInfo.getTitle();
		assertFalse(AppHost.titles(related).contains(playing));
		// Equal sizes mean the list holds no title twice, and the check before it excludes the
		// video now playing.
		assertEquals(new HashSet<>(AppHost.titles(related)).size(), related.getAdapter().getCount());
	}

	/**
	 * The completion rule of onPrepared and the order rules of next/previous: a completion away
	 * from the end is ignored; at the end, Repeat one plays the video again, Repeat off stops, Repeat
	 * all goes on, wrapping from the last row to the first and back; the choices are saved.
	 */
	@Test
	public void completionRepeatAndWrapAroundRules() throws Exception {
		MainActivity activity = AppHost.start().get();
		// Row 11, "Pulse", is the last row of the TOP list, so next and previous below can wrap
		// around.
		PlayerYoutubeView player = playTopRow(activity, 11);
		assertEquals("Pulse", text(activity, R.id.controller_title));
		MediaPlayer mp = player.getMediaPlayer();
		player.seekTo(120000);
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the completion listener at 120000 ms, far from the end, must change nothing: the
		// same MediaPlayer and the same video stay.
		shadowOf(mp).invokeCompletionListener();
		AppHost.step();
		assertSame(mp, player.getMediaPlayer());
		assertEquals("Pulse", AppStateManager.playingInfo.currentSongInfo.getTitle());
		// Playback is started again after the forced completion, so the repeat checks below begin
		// from a playing state.
		mp.start();

		player.getVideoSurface().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The repeat button cycles Repeat all, Repeat one, Repeat off, then Repeat all again; this
		// first click selects Repeat one.
		click(activity, R.id.controller_repeat);
		assertEquals(RepeatMode.RepeatOne, PlayerSettings.getRepeatType());
		playToTheEnd(player);
		assertSame(mp, player.getMediaPlayer());
		assertTrue(player.isPlaying());
		// Repeat one restarts the same MediaPlayer from the start, which the position below 5000
		// shows.
		assertTrue(player.getCurrentPosition() < 5000);

		// This second click selects Repeat off, so the video stops at its end and stays on
		// "Pulse".
		click(activity, R.id.controller_repeat);
		playToTheEnd(player);
		assertFalse(player.isPlaying());
		assertEquals("Play", text(activity, R.id.controller_play_pause));
		assertEquals("Pulse", text(activity, R.id.controller_title));

		// Repeat all wraps from the last row to the first, which is age-restricted: the app asks
		// to sign in, and Cancel skips to the next row.
		click(activity, R.id.controller_repeat);
		click(activity, R.id.controller_next);
		assertEquals("Slow Motion", AppStateManager.playingInfo.currentSongInfo.getTitle());
		// A null old dialog accepts the first dialog that shows.
		AlertDialog age = waitForNewDialog(null);
		age.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.waitFor(player::isPlaying, 15000));
		assertEquals("Summer Lights", text(activity, R.id.controller_title));
		assertEquals("This video is removed from youtube or unavailable in your country", ShadowToast.getTextOfLatestToast());
		// Previous wraps from the first row to the last.
		click(activity, R.id.controller_previous);
		assertEquals("Slow Motion", AppStateManager.playingInfo.currentSongInfo.getTitle());
		// The dialog from the first wrap is passed in, so the wait holds out for a new dialog
		// instance, not the cancelled one.
		waitForNewDialog(age);
		// Previous from row 0 wraps to row 11, "Pulse".
		click(activity, R.id.controller_previous);
		assertEquals("Pulse", AppStateManager.playingInfo.currentSongInfo.getTitle());
		assertTrue(AppHost.waitFor(player::isPlaying, 15000));

		click(activity, R.id.controller_shuffle);
		// The settings are read back from PlayerSettings, which shows the choices were saved and
		// not only displayed.
		assertEquals(ToggleState.On, PlayerSettings.getShuffleType());
		assertEquals(RepeatMode.RepeatAll, PlayerSettings.getRepeatType());
	}

	/**
	 * The dialogs are compared by reference, so a new instance is needed even when its content
	 * matches the old one.
	 */
	static AlertDialog waitForNewDialog(AlertDialog old) {
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void playToTheEnd(PlayerYoutubeView player) {
		player.seekTo(AppHost.MEDIA_DURATION - 200);
		// One second of main looper time is more than the 200 ms left, so the completion fires
		// within this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The quality choice of the resolved links: the saved quality if the video has it, else 360;
	 * the download takes 720 whenever it exists. Links that cannot be read skip the video.
	 */
	@Test
	public void qualityChoiceOfTheResolvedLinks() throws Exception {
		MainActivity activity = AppHost.start().get();
		PlayerYoutubeView player = playTopRow(activity, 1);
		VideoInfo video = AppStateManager.playingInfo.currentSongInfo;
		// Even while the 360 link plays, the download link is the 720 one.
		assertEquals(MEDIA + "mtv00000001_720.mp4", video.urlDownload);
		YoutubeUrlLoader loader = new YoutubeUrlLoader(player);
		// The loader is given the current video first; the link lists below are processed for that
		// video and update its download link.
		loader.loadVideoMp4URL(video);
		String sd = "{\"quality\":\"360\",\"url\":\"" + MEDIA + "x_360.mp4\"}";
		String hd = "{\"quality\":\"720\",\"url\":\"" + MEDIA + "x_720.mp4\"}";

		AppStateManager.setQuality("720");
		// Saved quality 720, only a 360 link: 360 both plays and downloads, and neither HD flag is
		// set.
		loader._taskProcessVideoLinks("[" + sd + "]");
		assertEquals(MEDIA + "x_360.mp4", player.mMediaUrl);
		assertEquals(MEDIA + "x_360.mp4", video.urlDownload);
		assertFalse(player.mIsHDExisted);
		assertFalse(player.mIsQualityHD);

		loader._taskProcessVideoLinks("[" + sd + "," + hd + "]");
		assertEquals(MEDIA + "x_720.mp4", player.mMediaUrl);
		assertTrue(player.mIsHDExisted && player.mIsQualityHD);

		AppStateManager.setQuality("480");
		// Saved quality 480 is missing, so play falls back to 360 while the download keeps 720;
		// putting the 720 link first shows the choice does not depend on order.
		loader._taskProcessVideoLinks("[" + hd + "," + sd + "]");
		assertEquals("360", player.mQuality);
		assertEquals(MEDIA + "x_360.mp4", player.mMediaUrl);
		assertEquals(MEDIA + "x_720.mp4", video.urlDownload);
		assertTrue(player.mIsHDExisted);
		assertFalse(player.mIsQualityHD);

		// Links without a url are reported and the next row plays.
		loader._taskProcessVideoLinks("[{\"quality\":\"360\"}]");
		assertEquals("Can not play the video", ShadowToast.getTextOfLatestToast());
		assertEquals("Highway Fire", AppStateManager.playingInfo.currentSongInfo.getTitle());
		// A parse code without getJSIVideoUrl gives the page's result as null: the video fails alike.
		String code = FileUtils.readResourceAsString("parse_code.txt").replace("function getJSIVideoUrl", "function unused");
		FileUtils.saveFile(code.getBytes(), AppConstants.FOLDER_APP, "parse_code.txt");
		click(activity, R.id.controller_next);
		assertTrue(AppHost.waitFor(() -> "This video is removed from youtube or unavailable in your country".equals(ShadowToast.getTextOfLatestToast()), 15000));
	}

	/** Shuffle draws from the whole queue: a queue of one song plays it again on next and previous. */
	@Test
	public void shuffleDrawsFromTheWholeQueue() throws Exception {
		MainActivity activity = LibraryJobTest.started();
		// The song at index 1 of the served list is the only entry in History, so the queue
		// started from there holds one song.
		HistoryStore.saveSongToHistory(LibraryJobTest.songs((ListView) activity.findViewById(R.id.list_video_view)).get(1));
		AppHost.clickMenu(activity, "History");
		LibraryJobTest.click(LibraryJobTest.list(activity), 1);
		PlayerYoutubeView player = (PlayerYoutubeView) ((ViewGroup) activity.findViewById(R.id.layout_video)).getChildAt(0);
		assertTrue(AppHost.waitFor(player::isPlaying, 15000));
		click(activity, R.id.controller_shuffle);
		for (int button : new int[] { R.id.controller_next, R.id.controller_previous }) {
			// A new MediaPlayer instance is the sign that the same single song was started again;
			// the variable is declared inside the loop so the lambda can capture it.
			MediaPlayer played = player.getMediaPlayer();
			click(activity, button);
			assertTrue(AppHost.waitFor(() -> player.isPlaying() && player.getMediaPlayer() != played, 15000));
		}
	}

	static ListView listIn(ViewPager pager, int tab) {
		// Only the direct children of the fragment's view are searched, and the first ListView
		// among them is returned; null means the view holds none.
		ViewGroup container = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof ListView)
				return (ListView) container.getChildAt(i);
		return null;
	}

	static String text(MainActivity activity, int id) {
		// Any view with this id must be a TextView or a subclass such as a Button, or the cast
		// fails.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work posted by the click, so the assertions that follow see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
