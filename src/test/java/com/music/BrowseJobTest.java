package com.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import com.music.main.AdsViewBanner;
import com.musicforyoutube.R;

import unnamed.AppConstants;
import unnamed.ArtistInfo;
import unnamed.ArtistListFragment;
import unnamed.ArtistSongsFragment;
import unnamed.SettingManager;
import unnamed.FileUtils;
import unnamed.VersionUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest {

	@Test
	public void startUpSavesTheNewerConfigAndShowsTheUpdateDialogAndAHouseAd() throws Exception {
		// launch rather than start, because the test must watch the config files arrive instead of
		// waiting until everything has settled.
		MainActivity activity = AppHost.launch().get();
		String folder = AppConstants.FOLDER_APP;
		// Saved under Caches first, then app1x.xml takes the new versions once config and parse code are in.
		assertTrue(AppHost.waitFor(() -> "2".equals(VersionUpdater.getVersionByContent(FileUtils.readFileAsString(folder, "app1x.xml"))), 15000));
		// The refreshed TOP list reaches the screen (StartJobTest checks its data).
		assertTrue(AppHost.waitFor(() -> AppHost.shownTexts(songs(activity)).contains("Slow Motion"), 10000));
		// Exact string equality: the saved copies must match the served files character for
		// character.
		assertEquals(served("media-host.example/xml/music/config.xml"), FileUtils.readFileAsString(folder, "config.xml"));
		assertEquals(served("media-host.example/xml/common/parse_code.txt"), FileUtils.readFileAsString(folder, "parse_code.txt"));
		// The house ad is found by its dialog title, and its settings file is compared only after
		// the dialog has shown.
		assertTrue(AppHost.waitFor(() -> AppHost.dialog("Radio Box") != null, 5000));
		assertEquals(served("media-host.example/xml/music/houseAdsSettings.xml"), FileUtils.readFileAsString(folder, "houseAdsSettings.xml"));
		// The new StartApp id registers the ads again: its banner replaces the first one.
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_main_content);
		// Counts the AdsViewBanner children of the main content; exactly one means the
		// re-registered banner replaced the first one instead of being added beside it.
		int banners = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdsViewBanner)
				banners++;
		assertEquals(1, banners);

		AlertDialog update = AppHost.dialog("New version");
		assertNotNull(update);
		// The update dialog's positive button starts a view intent for the store page; step lets
		// it run before the started intent is read.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.step();
		assertEquals("market://details?id=com.musicforyoutube", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aGenreOpensItsDownloadedSongsReadsThemSavedLaterAndASongPlaysOnTap() throws Exception {
		MainActivity activity = started();
		AppHost.clickMenu(activity, "Pop");
		assertTrue(AppHost.waitFor(() -> AppHost.titles(songs(activity)).size() > 0, 10000));
		assertEquals("Pop", activity.getTitle());
		List<String> pop = AppHost.titles(songs(activity));
		assertEquals(Arrays.asList("Blue Sky Morning", "Sweet Echo", "City Rain", "Run Away"), pop);
		// The downloaded genre list is saved under the nation code folder, us here, which the held
		// reopen below relies on.
		assertTrue(FileUtils.isFileExist(AppConstants.FOLDER_APP, "GenreData/us/Pop.xml"));

		// Opened again, with the stand-in holding its answers: the list can only come from the saved file.
		AppHost.clickMenu(activity, "Rock");
		// Switching away first makes the later Pop click rebuild the list instead of keeping the
		// one on screen.
		AppHost.waitFor(() -> "Rock".equals(activity.getTitle()), 5000);
		// Cleared in finally, so a failing assertion cannot leave later steps or tests with a
		// server that holds its answers.
		System.setProperty("stub.hold", "true");
		try {
			AppHost.clickMenu(activity, "Pop");
			// One step and no waitFor: with the server holding, the list has to appear at once
			// from the saved file.
			AppHost.step();
			assertEquals(pop, AppHost.titles(songs(activity)));
		} finally {
			System.clearProperty("stub.hold");
		}

		ListView list = songs(activity);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(pop.get(1), ((TextView) activity.findViewById(R.id.controller_title)).getText().toString());
	}

	@Test
	public void artistsListTheNewerArtistsAndAnArtistOpensItsSongs() throws Exception {
		MainActivity activity = started();
		AppHost.clickMenu(activity, "Artists");
		ListView artists = (ListView) fragmentView(activity, ArtistListFragment.class);
		assertEquals("Artists", activity.getTitle());
		// The bundled list has three; the stand-in's newer one adds Maria Solis.
		assertTrue(AppHost.waitFor(() -> artists.getAdapter().getCount() == 4, 10000));
		// Index 2 is where the newly added artist lands among the four.
		assertEquals("Maria Solis", ((ArtistInfo) artists.getAdapter().getItem(2)).name);

		artists.performItemClick(artists.getAdapter().getView(2, null, artists), 2, 2);
		AppHost.step();
		// Looked up after step so the fragment transaction has run; the fragment is found by its
		// class name as tag.
		ListView list = (ListView) fragmentView(activity, ArtistSongsFragment.class).findViewById(R.id.list_video_view);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 5, 10000));
		assertEquals("Maria Solis", activity.getTitle());
		assertEquals("Tu Sonrisa", AppHost.titles(list).get(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Tu Sonrisa", ((TextView) activity.findViewById(R.id.controller_title)).getText().toString());
	}

	@Test
	public void choosingANationSavesItAndReloadsTheTopListAndGenres() throws Exception {
		MainActivity activity = started();
		activity.onOptionsItemSelected(activity.mMenu.findItem(R.id.menu_item_choose_nation));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select a Nation", shadowOf(dialog).getTitle().toString());
		assertEquals("[United States, United Kingdom, Canada]", Arrays.asList(shadowOf(dialog).getItems()).toString());
		// Position 0 checked means the current nation is the first entry, United States.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());

		// Picking item 1, United Kingdom, closes the dialog, stores gb under nation_setting and
		// reloads the TOP list.
		shadowOf(dialog).clickOnItem(1);
		AppHost.step();
		assertFalse(dialog.isShowing());
		assertEquals("gb", SettingManager.getSettingInfo("nation_setting").value);
		assertTrue(AppHost.waitFor(() -> AppHost.titles(songs(activity)).get(0).equals("Broken Radio"), 10000));
		AppHost.settle();
		List<String> menu = StartJobTest.menu(activity);
		// Entries from index 6 on are the nation's TOP entry and the genres; earlier menu entries
		// are not checked here.
		assertEquals(Arrays.asList("TOP - UNITED KINGDOM", "Pop", "Rock", "Electronic"), menu.subList(6, menu.size()));
	}

	/** Starts the app and waits for the start-up check to have taken the stand-in's newer data. */
	public static MainActivity started() throws Exception {
		MainActivity activity = AppHost.start().get();
		// The boolean result is ignored: on a timeout the activity is still returned and the
		// caller's own assertions fail.
		AppHost.waitFor(() -> AppHost.titles(songs(activity)).get(0).equals("Slow Motion"), 15000);
		AppHost.settle();
		return activity;
	}

	static View fragmentView(MainActivity activity, Class<?> type) {
		// If no fragment carries that tag, findFragmentByTag returns null and the getView call
		// throws.
		return activity.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
	}

	static ListView songs(MainActivity activity) {
		// findViewById returns the first view with this id in the hierarchy, whichever screen
		// holds it.
		return (ListView) activity.findViewById(R.id.list_video_view);
	}

	public static String served(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/www", path)), "UTF-8");
	}
}
