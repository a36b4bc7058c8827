/*
 * Checks the playlist store in play_lists.xml, the header row that PlaylistAdapter and
 * HistoryAdapter put at position 0, and how MainActivity's replaceFragment and launchFragment
 * change the fragment back stack. The playlist helper saves each playlist it creates, so the
 * detail helper also writes one. Only the first test sets its own FOLDER_APP; the other two use
 * whatever folder AppHost has set up.
 */
package unnamed;

import android.os.Bundle;
import android.widget.ListView;

import com.music.AppHost;
import com.music.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	@Test
	public void playlistsAreSavedRenamedKeepingSongsFilledOnceAndAnUnreadableFileIsDropped() throws Exception {
		AppConstants.FOLDER_APP = Files.createTempDirectory("app").toString();
		PlaylistInfo road = playlist("road", "Road", AppConstants.StorageMode.Online);
		playlist("saved", "Saved", AppConstants.StorageMode.Offline);
		PlaylistManager.addSongToPlaylist(DataRulesTest.video("v1"), "road");
		PlaylistManager.addSongToPlaylist(DataRulesTest.video("v2"), "road");
		// Adding v1 a second time leaves the list as v1, v2.
		PlaylistManager.addSongToPlaylist(DataRulesTest.video("v1"), "road");
		road.name = "Road Trip";
		// The name changes on save while the songs added through addSongToPlaylist stay, even
		// though road.songList itself is the empty Vector it was created with.
		assertTrue(PlaylistManager.savePlaylistInfo(road));

		Vector<PlaylistInfo> all = PlaylistManager.getAllPlaylists();
		assertEquals(2, all.size());
		// Playlists come back in creation order: road first, then saved.
		assertEquals("Road Trip", all.get(0).name);
		assertEquals(Arrays.asList("v1", "v2"), ids(all.get(0).songList));
		assertEquals("2 songs", all.get(0).getDisplayCount());
		assertEquals("v1", all.get(0).firstSongId);
		assertEquals(AppConstants.StorageMode.Offline, all.get(1).type);
		// Filtering by StorageMode.Online leaves only road.
		assertEquals(1, PlaylistManager.getAllPlaylists(AppConstants.StorageMode.Online).size());

		PlaylistManager.removeSongInPlaylist("v1", "road");
		assertEquals(Arrays.asList("v2"), ids(PlaylistManager.getSongsInPlaylist("road")));
		// Removal from the offline playlists leaves the online ones alone.
		PlaylistManager.addSongToPlaylist(DataRulesTest.video("v2"), "saved");
		assertTrue(PlaylistManager.removeSongInOfflinePlaylist("v2"));
		assertEquals(0, PlaylistManager.getSongsInPlaylist("saved").size());
		assertEquals(Arrays.asList("v2"), ids(PlaylistManager.getSongsInPlaylist("road")));
		PlaylistManager.removePlaylist("saved");
		assertEquals(1, PlaylistManager.getAllPlaylists().size());

		// A truncated play_lists.xml. The next save finds it unreadable and deletes the file
		// without writing the new playlist. The second call then writes "New" into a fresh file,
		// where it is first.
		FileUtils.saveFile("<Root><Playlist".getBytes(), AppConstants.FOLDER_APP, "play_lists.xml");
		playlist("new", "New", AppConstants.StorageMode.Online);
		assertFalse(FileUtils.isFileExist(AppConstants.FOLDER_APP, "play_lists.xml"));
		playlist("new", "New", AppConstants.StorageMode.Online);
		assertEquals("New", PlaylistManager.getAllPlaylists().get(0).name);
	}

	@Test
	public void playlistAndHistoryRowsAreOffsetByTheirFirstRow() throws Exception {
		MainActivity activity = AppHost.launch().get();
		// Used only as the parent for getView.
		ListView parent = new ListView(activity);
		Vector<PlaylistInfo> playlists = new Vector<>(Arrays.asList(
				playlist("a", "A", AppConstants.StorageMode.Online), playlist("b", "B", AppConstants.StorageMode.Offline)));
		PlaylistAdapter playlistAdapter = new PlaylistAdapter(activity, playlists, null);
		// Two playlists give three rows. Row 0 is the "+ New playlist" row with a null item, and
		// row n maps to playlist n-1, so row 2 is B.
		assertEquals(3, playlistAdapter.getCount());
		assertNull(playlistAdapter.getItem(0));
		assertSame(playlists.get(1), playlistAdapter.getItem(2));
		assertEquals("+ New playlist", AppHost.shownTexts(playlistAdapter.getView(0, null, parent)).get(0));
		assertEquals("B", AppHost.shownTexts(playlistAdapter.getView(2, null, parent)).get(0));

		HistoryAdapter historyAdapter = new HistoryAdapter(new Vector<>(Arrays.asList(DataRulesTest.video("v1"), DataRulesTest.video("v2"))));
		// Row 0 is "Clear history" with id -1. Row 2 has id 1, the index of v2 in the list, and
		// shows "Song v2".
		assertEquals(3, historyAdapter.getCount());
		assertEquals(-1, historyAdapter.getItemId(0));
		assertEquals(1, historyAdapter.getItemId(2));
		assertEquals("Clear history", AppHost.shownTexts(historyAdapter.getView(0, null, parent)).get(0));
		assertEquals("Song v2", AppHost.shownTexts(historyAdapter.getView(2, null, parent)).get(0));
	}

	@Test
	public void replaceKeepsOneRootEntryAndLaunchPushesOrReturnsToAScreen() throws Exception {
		MainActivity activity = AppHost.start().get();
		assertEquals(1, count(activity));
		assertTrue(activity.replaceFragment(new HistoryFragment()));
		// Lets the pending fragment transaction run before the next call looks at what is shown.
		AppHost.step();
		// A second HistoryFragment while one is shown is refused, and the back stack stays at one
		// entry.
		assertFalse(activity.replaceFragment(new HistoryFragment()));
		assertEquals(1, count(activity));

		PlaylistDetailFragment first = detail(null);
		// Pushing a detail screen that isn't on the stack returns null and adds an entry. After
		// the one with FragmentId "2" the count is 3.
		assertNull(activity.launchFragment(first));
		AppHost.step();
		assertNull(activity.launchFragment(detail("2")));
		AppHost.step();
		assertEquals(3, count(activity));
		// A detail without FragmentId is already on the stack as first. That instance is returned,
		// and the stack goes back to it, from 3 entries to 2.
		assertSame(first, activity.launchFragment(detail(null)));
		AppHost.step();
		assertEquals(2, count(activity));

		// Replacing with another root screen brings the stack back to one entry.
		assertTrue(activity.replaceFragment(new PlaylistsFragment()));
		AppHost.step();
		assertEquals(1, count(activity));
	}

	static int count(MainActivity activity) {
		return activity.getSupportFragmentManager().getBackStackEntryCount();
	}

	static PlaylistDetailFragment detail(String fragmentId) {
		// The arguments carry the PlaylistInfo under "PlaylistInfo" and, only when given, a
		// FragmentId. Creating the playlist "p" also saves it.
		PlaylistDetailFragment fragment = new PlaylistDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("PlaylistInfo", playlist("p", "P", AppConstants.StorageMode.Online));
		if (fragmentId != null)
			arguments.putString("FragmentId", fragmentId);
		fragment.setArguments(arguments);
		return fragment;
	}

	static PlaylistInfo playlist(String id, String name, AppConstants.StorageMode type) {
		PlaylistInfo playlist = new PlaylistInfo();
		playlist.id = id;
		playlist.name = name;
		playlist.type = type;
		playlist.songList = new Vector<>();
		PlaylistManager.savePlaylistInfo(playlist);
		return playlist;
	}

	static List<String> ids(List<VideoInfo> songs) {
		List<String> ids = new java.util.ArrayList<>();
		for (VideoInfo song : songs)
			ids.add(song.id);
		return ids;
	}
}
