/*
 * Robolectric tests of the library jobs: playlists, adding a song to a playlist, history, the
 * About screen, back navigation and the ad banners. Each test boots MainActivity, usually through
 * started(), which also cancels the start-up dialogs. Rows are then driven through small helpers:
 * row steps the looper and maps a position to its child view, click and rowMenu act on that row,
 * list finds the list of the fragment on top of the back stack, and press clicks a button of the
 * newest dialog with a given title. Playlists are also seeded directly through PlaylistManager.
 */
package com.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.music.main.AboutActivity;
import com.music.main.AdsViewBanner;
import com.music.main.PlaylistSelectionActivity;
import com.musicforyoutube.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants.StorageMode;
import unnamed.AppStateManager;
import unnamed.HistoryStore;
import unnamed.PlaylistInfo;
import unnamed.PlaylistManager;
import unnamed.VideoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

	@Test
	public void playlistsAreCreatedRenamedDeletedOpenedAndPlayed() throws Exception {
		MainActivity activity = started();
		// The TOP songs are read from the adapter before leaving the start screen; later steps add
		// them to playlists and compare against them.
		List<VideoInfo> top = songs((ListView) activity.findViewById(R.id.list_video_view));
		AppHost.clickMenu(activity, "Playlists");
		ListView playlists = list(activity);
		// create taps row 0, so row 0 of the playlists list is the create entry and the playlists
		// start at row 1.
		create(playlists, "Old");
		rowMenu(playlists, 1, R.id.menu_item_remove);
		press("Confirmation", DialogInterface.BUTTON_POSITIVE);
		// After Old is deleted, only the create row remains.
		assertEquals(1, playlists.getAdapter().getCount());
		create(playlists, "Road");
		assertEquals(Arrays.asList("Road", "0 songs", "More"), AppHost.shownTexts(row(playlists, 1)));
		PlaylistInfo road = PlaylistManager.getAllPlaylists().get(0);
		assertEquals(StorageMode.Online, road.type);
		// Added straight through PlaylistManager, bypassing the UI; the count in the row is
		// checked after the rename below.
		for (int i = 0; i < 3; i++)
			PlaylistManager.addSongToPlaylist(top.get(i), road.id);
		rowMenu(playlists, 1, R.id.menu_item_rename);
		AlertDialog dialog = AppHost.dialog("Edit Playlist");
		((EditText) dialog.findViewById(R.id.editTextName)).setText("Road Trip");
		// The rename dialog's positive button saves the new name, and the row's name and count
		// update without reopening the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("Road Trip", "3 songs", "More"), AppHost.shownTexts(row(playlists, 1)));

		click(playlists, 1);
		assertEquals("Road Trip", activity.getTitle());
		ListView songs = list(activity);
		// Removing row 0 of the opened playlist drops the first of the three songs, and the
		// playlists row underneath now shows 2 songs.
		rowMenu(songs, 0, R.id.menu_item_remove);
		assertEquals(Arrays.asList(top.get(1).getTitle(), top.get(2).getTitle()), titles(songs));
		assertEquals(Arrays.asList("Road Trip", "2 songs", "More"), AppHost.shownTexts(row(playlists, 1)));
		// Tapping a playlist song makes the playlist the play queue and the tapped song the
		// current one.
		click(songs, 1);
		assertEquals(top.get(2).id, AppStateManager.playingInfo.currentSongInfo.id);
		assertEquals(titles(songs), AppHost.titles(AppStateManager.playingInfo.playingSongList));

		// Removing the last songs leaves no row behind.
		rowMenu(songs, 0, R.id.menu_item_remove);
		// Each remove takes row 0 again, because the remaining rows move up after every removal.
		rowMenu(songs, 0, R.id.menu_item_remove);
		assertEquals(0, songs.getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws: a playlist row decodes its first song's thumbnail file
	public void aSongIsAddedToAnOnlinePlaylistAndTheListShowsTheCount() throws Exception {
		// NATIVE graphics mode gives the row's ImageView a real decoded bitmap, whose intrinsic
		// width thumbWidth reads.
		MainActivity activity = started();
		AppHost.clickMenu(activity, "Pop");
		ListView pop = list(activity);
		// Waiting for width 120 makes sure the first Pop thumbnail was downloaded before the
		// server starts holding its answers.
		assertTrue(AppHost.waitFor(() -> thumbWidth(row(pop, 0)) == 120, 10000));
		VideoInfo song = songs(pop).get(0);
		// Three playlists are made directly, with the name as id: two online and one offline
		// between them.
		PlaylistInfo first = playlist("First", StorageMode.Online);
		playlist("Saved", StorageMode.Offline);
		PlaylistInfo second = playlist("Second", StorageMode.Online);
		PlaylistManager.addSongToPlaylist(song, first.id);
		// From here the stand-in holds its answers: thumbnails can only come from the cache.
		System.setProperty("stub.hold", "true");
		try {
			// Playlists row 1 is First, whose first song's thumbnail must now load without the
			// server.
			AppHost.clickMenu(activity, "Playlists");
			ListView playlists = list(activity);
			assertTrue(AppHost.waitFor(() -> thumbWidth(row(playlists, 1)) == 120, 10000));
			click(playlists, 1);
			rowMenu(list(activity), 0, R.id.menu_item_add_to_playlist);

			// The add-to-playlist item starts PlaylistSelectionActivity for a result; the test
			// builds that activity itself from the captured intent.
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			PlaylistSelectionActivity selection = Robolectric.buildActivity(PlaylistSelectionActivity.class, started.intent).setup().get();
			ListView choices = AppHost.findList(selection.findViewById(R.id.content_frame));
			// Only online playlists are offered: Saved is left out, so the rows are row 0, First
			// and Second, three in all, with Second at row 2.
			assertEquals(Arrays.asList("First", "1 song", "More"), AppHost.shownTexts(row(choices, 1)));
			assertTrue(AppHost.waitFor(() -> thumbWidth(row(choices, 1)) == 120, 10000));
			assertEquals("Second", text(choices, 2));
			assertEquals(3, choices.getAdapter().getCount());
			click(choices, 2);
			assertEquals("Added", ShadowToast.getTextOfLatestToast());
			assertTrue(selection.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
			// Robolectric does not deliver the result on its own; receiveResult hands it to
			// MainActivity as if the selection screen had returned.
			shadowOf(activity).receiveResult(started.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
			// Back leads from the playlist's songs to the playlists list, where Second is row 3
			// because the offline Saved sits at row 2 there.
			activity.onBackPressed();
			assertEquals(Arrays.asList("Second", "1 song", "More"), AppHost.shownTexts(row(playlists, 3)));
			assertEquals(song.id, PlaylistManager.getSongsInPlaylist(second.id).get(0).id);
		} finally {
			System.clearProperty("stub.hold");
		}
	}

	/** The width of the row's thumbnail: 120 for a served one, 64 for the cloud placeholder. */
	static int thumbWidth(View row) {
		// Works as a loaded check only because served thumbnails and the placeholder differ in
		// width.
		return ((ImageView) row.findViewById(R.id.image_view_thumb)).getDrawable().getIntrinsicWidth();
	}

	@Test
	public void historyPlaysARowAgainKeepingItsOrderAndIsCleared() throws Exception {
		MainActivity activity = started();
		List<VideoInfo> top = songs((ListView) activity.findViewById(R.id.list_video_view));
		// Song 3 is saved twice; the history keeps it once, newest first, so the list reads song 3
		// and then song 0.
		HistoryStore.saveSongToHistory(top.get(3));
		HistoryStore.saveSongToHistory(top.get(0));
		HistoryStore.saveSongToHistory(top.get(3));
		AppHost.clickMenu(activity, "History");
		ListView history = list(activity);
		assertEquals("History", activity.getTitle());
		// Row 0 of the history screen is the Clear history entry, so the songs start at row 1.
		assertEquals(Arrays.asList("Clear history", top.get(3).getTitle(), top.get(0).getTitle()), titles(history));

		// Row 2 is song 0. Playing it makes both history rows the queue and moves song 0 to the
		// front of the stored history, while the shown list keeps its order.
		click(history, 2);
		assertEquals(top.get(0).id, AppStateManager.playingInfo.currentSongInfo.id);
		assertEquals(titles(history).subList(1, 3), AppHost.titles(AppStateManager.playingInfo.playingSongList));
		assertEquals(top.get(0).id, HistoryStore.getHistory().get(0).id);
		assertEquals(top.get(3).getTitle(), titles(history).get(1));

		// Tapping the Clear history row asks for confirmation before anything is cleared.
		click(history, 0);
		press("Confirmation", DialogInterface.BUTTON_POSITIVE);
		// After clearing, the content shows only the empty text.
		assertEquals(Arrays.asList("No Video"), AppHost.shownTexts(activity.findViewById(R.id.content_frame)));
		assertEquals(0, HistoryStore.getHistory().size());

		// The next song played shows up in the cleared history.
		activity.findViewById(R.id.controller_next).performClick();
		// Next wraps round from song 0, the last entry of the queue built from the history, to
		// song 3, and playing it saves it to history again.
		AppHost.step();
		assertEquals(Arrays.asList("Clear history", top.get(3).getTitle()), titles(list(activity)));
	}

	@Test
	public void aboutShowsTheVersionAndSupportMailAndAnyItemClosesIt() throws Exception {
		MainActivity activity = started();
		// About is a separate activity; the test builds it from the intent that MainActivity
		// started.
		activity.onOptionsItemSelected(activity.mMenu.findItem(R.id.menu_item_about));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Music Tube", "2.04", "Help and support: support@music-tube.example"),
				AppHost.shownTexts(about.findViewById(R.id.content_frame)));
		// The home id of the up arrow finishes the activity.
		about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
	}

	@Test
	public void backCollapsesThePlayerPopsScreensAndAsksToExit() throws Exception {
		MainActivity activity = started();
		List<VideoInfo> top = songs((ListView) activity.findViewById(R.id.list_video_view));
		PlaylistManager.addSongToPlaylist(top.get(0), playlist("Road", StorageMode.Online).id);
		AppHost.clickMenu(activity, "Playlists");
		click(list(activity), 1);
		assertEquals("Road", activity.getTitle());
		// Opening the playlist added a back stack entry; back pops it and restores the Playlists
		// title.
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		activity.onBackPressed();
		assertEquals("Playlists", activity.getTitle());
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		// With one entry left, back asks to exit instead of popping; the dialog's neutral button
		// only moves the task to the back.
		activity.onBackPressed();
		press("Exit", DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		// Back shows the exit dialog again; this time the positive button exits the process.
		activity.onBackPressed();
		int[] status = { 0 };
		// This security manager turns System.exit into an exception, so the JVM keeps running and
		// the exit code is recorded; checkPermission is emptied so every other check still passes.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission permission) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			press("Exit", DialogInterface.BUTTON_POSITIVE);
		} finally {
			// Removed in finally, so the rest of this test and later tests run without the exit
			// hook.
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
		// 1 is the code the positive exit button passed to System.exit.
		assertEquals(1, status[0]);

		// Last: back on an expanded player collapses it.
		click(list(activity), 1);
		// Row 1 reopens the playlist and its row 0 plays, which expands the player panel; frames
		// draws the window so the slide actually runs.
		click(list(activity), 0);
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		AppHost.frames(activity);
		assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
		// The dialog count is kept to show that back on the expanded player opens no exit dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		activity.onBackPressed();
		AppHost.frames(activity);
		assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
		assertTrue(activity.isMiniPlayer());
		// The back stack is untouched, because collapsing the player consumes the back press
		// instead of popping a screen.
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void adsAreMadeAndLoadedThroughTheStandInsAndNeverHoldPlayBack() throws Exception {
		// The bundled app1x.xml is written to the external files folder with the running ad types
		// set to fan; replace changes every occurrence, so the banner and the interstitial types
		// both change.
		String config = new String(Files.readAllBytes(Paths.get("src/main/assets/app1x.xml")), "UTF-8");
		Files.write(Paths.get(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath(), "app1x.xml"),
				config.replace("WhenRunning value=\"startapp\"", "WhenRunning value=\"fan\"").getBytes("UTF-8"));
		MainActivity activity = AppHost.launch().get();
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_main_content);
		// The banner is the last child of the main content.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof com.facebook.ads.AdView);
		AppHost.step();
		// Both FAN loads fail and log under the tag Error; logged matches the exact message.
		assertTrue(logged("Load FAN failed") && logged("loadFANInterstitialAd onError"));

		// The served app1x.xml names StartApp and a new StartApp id: its banner comes under the content.
		AppHost.settle();
		// After settle, the last child is an AdsViewBanner whose first child is the StartApp
		// banner.
		AdsViewBanner banner = (AdsViewBanner) content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof com.startapp.android.publish.banner.Banner);
		assertTrue(logged("Load Startapp failed"));

		// ShowAdsInRunningTime is set to 0 on the live config before the tap; the song must still
		// play, shown by its entry at the head of the history.
		AppStateManager.getVersionInfo().ShowAdsInRunningTime = 0;
		ListView top = (ListView) activity.findViewById(R.id.list_video_view);
		click(top, 2);
		assertEquals(songs(top).get(2).id, HistoryStore.getHistory().get(0).id);
	}

	static boolean logged(String message) {
		// Scans every log entry of the Error tag for an exact message match.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Error"))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	/** Started as the README says, with the start-up dialogs closed. */
	static MainActivity started() throws Exception {
		MainActivity activity = AppHost.start().get();
		// Cancels every dialog shown during start-up, so none of them stays open over the screens
		// under test.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.cancel();
		AppHost.step();
		return activity;
	}

	static List<VideoInfo> songs(ListView list) {
		List<VideoInfo> songs = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			songs.add((VideoInfo) list.getAdapter().getItem(i));
		return songs;
	}

	static void press(String title, int button) {
		AppHost.dialog(title).getButton(button).performClick();
		AppHost.step();
	}

	/** The list of the screen on top. */
	static ListView list(MainActivity activity) {
		android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
		// The top back stack entry's name serves as the fragment tag; findList then returns the
		// first list with an adapter in that fragment's view.
		return AppHost.findList(manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName()).getView());
	}

	static void create(ListView playlists, String name) {
		click(playlists, 0);
		AlertDialog dialog = AppHost.dialog("Create new Playlist");
		((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
		((RadioButton) dialog.findViewById(R.id.radio_button_online)).setChecked(true);
		// The online radio button is ticked before saving, so every playlist made through create
		// has type Online.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static PlaylistInfo playlist(String name, StorageMode type) {
		PlaylistInfo playlist = new PlaylistInfo();
		// The name doubles as the id, so the names within one test must differ.
		playlist.id = name;
		playlist.name = name;
		playlist.type = type;
		PlaylistManager.savePlaylistInfo(playlist);
		return playlist;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(text(list, i));
		return titles;
	}

	/** The first text of the row. */
	static String text(ListView list, int position) {
		return AppHost.shownTexts(row(list, position)).get(0);
	}

	static View row(ListView list, int position) {
		AppHost.step();
		// Only visible rows are children of the ListView: the position minus the first visible
		// position picks the child, after step has let pending layout run.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(ListView list, int position) {
		// Passes the row view and the adapter's item id as a real tap would, then steps so that
		// posted work runs.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		AppHost.step();
	}

	/** Opens the row's action menu and picks the item. */
	static void rowMenu(ListView list, int position, int itemId) {
		// The row's action icon opens a PopupMenu; the latest popup's listener is called with the
		// chosen item, without touching the popup's own views.
		row(list, position).findViewById(R.id.image_view_action).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		AppHost.step();
	}
}
