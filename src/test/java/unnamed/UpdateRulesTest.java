/*
 * Runs VersionUpdater against StubServer. Same versions fetch nothing and bring up the rate dialog
 * on the fourth and seventh run. Unreadable saved files give way to the bundled ones. Failed
 * downloads of the config and the parse code are tried three times. Failures come from
 * stub.fail.<path> system properties, which StubServer counts down by one per request. Such
 * properties live for the whole JVM, so tearDown clears both.
 */
package unnamed;

import android.app.Dialog;

import com.music.AppHost;
import com.music.BrowseJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

	/**
	 * A value N makes the next N requests for this path answer 404.
	 */
	static final String APP1X = "stub.fail./xml/music/app1x.xml";
	static final String PARSE_CODE = "stub.fail./xml/common/parse_code.txt";

	@After
	public void tearDown() {
		System.clearProperty(APP1X);
		System.clearProperty(PARSE_CODE);
	}

	@Test
	public void sameVersionsFetchNothingAndTheRateDialogComesOnTheFourthAndSeventhUse() throws Exception {
		BrowseJobTest.started();
		String folder = AppConstants.FOLDER_APP;
		// Removed first, so the check at the end shows these files were not fetched again.
		for (String file : new String[] { "config.xml", "parse_code.txt", "houseAdsSettings.xml" })
			FileUtils.removeFile(folder, file);
		// The stand-in's versions, now the current ones, and the app's own AppVersion: nothing to fetch, no update.
		String same = served().replace("\"2.05\"", "\"2.04\"");
		List<Integer> rated = new ArrayList<>();
		int updates = countDialogs("New version");
		// Eight runs. A run is recorded when it raises the number of "Like this App?" dialogs
		// shown.
		for (int use = 1; use <= 8; use++) {
			int before = rateDialogs();
			VersionUpdater.processUpdateVersion(same);
			AppHost.step();
			if (rateDialogs() > before)
				rated.add(use);
			// The new file is taken at once.
			assertEquals("2.04", VersionUpdater.getVersionInfo().AppVersion);
		}
		assertEquals(Arrays.asList(4, 7), rated);
		// No "New version" dialog was added during the runs.
		assertEquals(updates, countDialogs("New version"));
		// Gives any late download 1.5 s to land before checking that the removed files are still
		// absent.
		AppHost.waitFor(() -> false, 1500);
		for (String file : new String[] { "config.xml", "parse_code.txt", "houseAdsSettings.xml" })
			assertFalse(file, FileUtils.isFileExist(folder, file));
	}

	@Test
	public void unreadableSavedFilesFallBackToTheBundledOnes() throws Exception {
		BrowseJobTest.started();
		String folder = AppConstants.FOLDER_APP;
		// An unclosed app1x.xml makes getVersionInfo fall back to the bundled MusicDataVersion "1"
		// and delete the saved file.
		FileUtils.saveFile("<Root><Version value=\"9\"/>".getBytes(), folder, "app1x.xml");
		assertEquals("1", VersionUpdater.getVersionInfo().MusicDataVersion);
		assertFalse(FileUtils.isFileExist(folder, "app1x.xml"));

		FileUtils.saveFile("{\"Version\": \"9\"".getBytes(), folder, "Artist/artists.txt");
		// The unreadable artists file gives an empty list on the first read. The second read gives
		// the 3 bundled artists.
		assertEquals(0, ArtistLoader.getArtists().getValue().size());
		assertEquals(3, ArtistLoader.getArtists().getValue().size());

		FileUtils.saveFile(new byte[0], folder, "GenreData/us/genres.xml");
		// An empty genres file for "us" gives the bundled version "1".
		assertEquals("1", GenreLoader.getGenreInfos("us").getKey());
	}

	@Test
	public void failedDownloadsOfTheConfigAndTheParseCodeAreTriedThreeTimes() throws Exception {
		System.setProperty(APP1X, "3");
		AppHost.launch();
		String folder = AppConstants.FOLDER_APP;
		// The counter reaching 0 means all three start-up requests for app1x.xml got a 404.
		assertTrue(AppHost.waitFor(() -> "0".equals(System.getProperty(APP1X)), 10000));
		// A fourth try would come 2 s after the third and get the file.
		AppHost.waitFor(() -> false, 3000);
		assertFalse(FileUtils.isFileExist(folder, "Caches/app1x.xml"));

		System.setProperty(PARSE_CODE, "3");
		VersionUpdater.processUpdateVersion(served());
		assertTrue(AppHost.waitFor(() -> "0".equals(System.getProperty(PARSE_CODE)), 10000));
		AppHost.waitFor(() -> false, 3000);
		assertFalse(FileUtils.isFileExist(folder, "parse_code.txt"));
		// The parse code also gets three tries, and the retry counter ends at 3.
		assertEquals(3, AppStateManager.mNumOfRetryDownloadCode);
		// Not yet taken: the parse code is missing.
		assertEquals("1", VersionUpdater.getVersionInfo().ParseCodeVersion);

		// With two failures, the third try succeeds: the file is saved and ParseCodeVersion moves
		// to "2".
		System.setProperty(PARSE_CODE, "2");
		VersionUpdater.processUpdateVersion(served());
		assertTrue(AppHost.waitFor(() -> FileUtils.isFileExist(folder, "parse_code.txt"), 10000));
		assertTrue(AppHost.waitFor(() -> "2".equals(VersionUpdater.getVersionInfo().ParseCodeVersion), 5000));
	}

	static int rateDialogs() {
		return countDialogs("Like this App?");
	}

	static int countDialogs(String title) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof android.app.AlertDialog && title.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle())))
				count++;
		return count;
	}

	static String served() throws Exception {
		// The app1x.xml text that StubServer serves for the config host.
		return BrowseJobTest.served("app-config.example/xml/music/app1x.xml");
	}
}
