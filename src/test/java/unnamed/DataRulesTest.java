/*
 * Data-layer checks: parsing a song list, stored player settings, the history limit, house-ad
 * rotation and the event codes of failed downloads. Before each test, setUp points FOLDER_APP at a
 * new temporary folder and calls AppStateManager.resetData. Saved files and state from one test
 * therefore don't reach the next.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;

import com.music.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@Before
	public void setUp() throws Exception {
		AppConstants.FOLDER_APP = Files.createTempDirectory("app").toString();
		// Called after the folder change; the settings test also relies on saved values being read
		// back after this call.
		AppStateManager.resetData();
	}

	@Test
	public void songListIdsAreDecodedAndTheThumbnailGetsThePlainId() {
		String id = "ofnsYUYJ24dy2eNtaWQ1DCgI75coCQ==";
		// The four slots are the Id, the Title, the video id in the thumbnail URL, and an optional
		// nested lyrics clip.
		String clip = "<Clip><Id>%s</Id><Title>%s</Title><YoutubeTitle>t</YoutubeTitle><Category>Music</Category>"
				+ "<ThumbnailUrl>http://i.ytimg.com/vi/%s/default.jpg</ThumbnailUrl><Genre>Pop</Genre>"
				+ "<Artist>Aurora Lane</Artist><Author>a</Author><AuthorId>UCmtchannel0001</AuthorId>%s</Clip>";
		String lyrics = String.format(clip, "ofnsYUYJ24dy2eNtaWQ1DCgI75crCQ==", "Lyrics", "x", "");
		// Clips that lack an element are skipped, the song's own or its lyrics clip.
		String broken = lyrics.replace("<Genre>Pop</Genre>", "");
		// Three songs: "Broken" has no Artist, "Summer Lights" is whole, and "Plain" carries the
		// lyrics clip that has no Genre.
		Vector<VideoInfo> songs = VideoListParser.getSongListByContent("<Root><Clips>"
				+ String.format(clip, id, "Broken", id, lyrics).replace("<Artist>Aurora Lane</Artist>", "")
				+ String.format(clip, id, "Summer Lights", id, lyrics) + String.format(clip, id, "Plain", id, broken)
				+ "</Clips></Root>");

		// "Broken" is dropped entirely. "Plain" stays at index 1, but its incomplete lyrics clip
		// is dropped, so its VideoInfoLyrics is null.
		assertEquals(2, songs.size());
		assertEquals(null, songs.get(1).VideoInfoLyrics);
		assertEquals("mtv00000001", songs.get(0).id);
		assertEquals("Summer Lights", songs.get(0).getTitle());
		// The thumbnail URL was built with the encoded Id, but it is expected to carry the decoded
		// id.
		assertEquals("http://i.ytimg.com/vi/mtv00000001/default.jpg", songs.get(0).thumbnailUrl);
		assertEquals("mtv00000002", songs.get(0).VideoInfoLyrics.id);
		assertTrue(songs.get(0).VideoInfoLyrics.isLyricsSong);
	}

	@Test
	public void settingsHaveTheirDefaultsAndAreReadBack() {
		// Defaults, read from a folder with nothing saved.
		assertEquals(AppConstants.ToggleState.Off, PlayerSettings.getShuffleType());
		assertEquals(AppConstants.RepeatMode.RepeatAll, PlayerSettings.getRepeatType());
		assertEquals("360", AppStateManager.getQuality());

		PlayerSettings.SavePlayerShuffleSetting(AppConstants.ToggleState.On);
		PlayerSettings.SavePlayerRepeatSetting(AppConstants.RepeatMode.RepeatOne);
		AppStateManager.setQuality("720");
		// Between the saves and the reads, so the values must come back from what was saved.
		AppStateManager.resetData();
		assertEquals(AppConstants.ToggleState.On, PlayerSettings.getShuffleType());
		assertEquals(AppConstants.RepeatMode.RepeatOne, PlayerSettings.getRepeatType());
		assertEquals("720", AppStateManager.getQuality());

		// A stored repeat value of 99 is out of range for RepeatMode, so getRepeatType falls back
		// to the default RepeatAll.
		SettingInfo broken = new SettingInfo();
		broken.key = "audio_repeat_type";
		broken.name = "audio_repeat_type";
		broken.value = "99";
		SettingManager.saveSettingInfo(broken);
		assertEquals(AppConstants.RepeatMode.RepeatAll, PlayerSettings.getRepeatType());
	}

	@Test
	public void historyKeepsTheNewestFirstAndAtMostAHundred() {
		// After 101 saves, the limit of 100 pushes out v1, leaving v2..v101 with v101 newest.
		// Saving v50 again moves it to the front instead of adding a copy, so v101 becomes second
		// and the size stays 100.
		for (int i = 1; i <= 101; i++)
			HistoryStore.saveSongToHistory(video("v" + i));
		HistoryStore.saveSongToHistory(video("v50"));

		Vector<VideoInfo> history = HistoryStore.getHistory();
		assertEquals(100, history.size());
		assertEquals("v50", history.get(0).id);
		assertEquals("v101", history.get(1).id);
		List<String> ids = new ArrayList<>();
		for (VideoInfo v : history)
			ids.add(v.id);
		assertEquals(ids.indexOf("v50"), ids.lastIndexOf("v50"));
		assertTrue(!ids.contains("v1"));
	}

	@Test
	public void houseAdsRotateToTheNextAdShownFewerTimesThanItsDisplayNumber() throws Exception {
		com.music.BrowseJobTest.started();
		// Dialogs from start-up are cancelled, so the latest AlertDialog found later can only come
		// from the house-ad run.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.cancel();
		AppHost.step();
		// Run data that names com.example.radiobox as the ads app with one run counted. The ad
		// expected next is the one titled "Lyrics Book".
		FileUtils.saveFile(("<Root><Apps><App name=\"com.example.radiobox\" value=\"1\"/></Apps>"
				+ "<ads_app_id value=\"com.example.radiobox\"/><last_run_setting value=\"0\"/></Root>").getBytes(),
				AppConstants.FOLDER_APP, "runHouseAdsData.xml");

		AppStateManager.doShowHouseAds();
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Lyrics Book".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		shown.cancel();
		// Both ads reached their DisplayNumber: the timer's next runs show nothing.
		AppHost.waitFor(() -> false, 2500);
		// The latest dialog is still the same instance, so no new dialog was shown.
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("2", "" + RunHouseAdsStore.getRunHouseAdsInfo().appSettingList.size());
	}

	@Test
	public void failedDownloadsReportNineOrTen() throws Exception {
		stubs.StubServer.start();
		AtomicInteger missing = new AtomicInteger();
		AtomicInteger refused = new AtomicInteger();
		// The server answers 404 for a missing file, and nothing listens on port 1. Each listener
		// keeps the event it gets, and 0 means not reported yet.
		AppUtils.download((sender, event, read, data) -> missing.set(event), "http://data-server.example/none.xml");
		AppUtils.download((sender, event, read, data) -> refused.set(event), "http://localhost:1/none.xml");
		AppHost.waitFor(() -> missing.get() != 0 && refused.get() != 0, 10000);
		assertEquals(9, missing.get());
		assertEquals(10, refused.get());
	}

	/**
	 * Also used by LibraryRulesTest; the "Song <id>" title is what HistoryAdapter shows there.
	 */
	static VideoInfo video(String id) {
		VideoInfo video = new VideoInfo();
		video.id = id;
		video.title = "Song " + id;
		return video;
	}
}
