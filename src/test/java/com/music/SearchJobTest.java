/*
 * Robolectric test of the search screen: suggestions as the query is typed, and the Videos,
 * Playlists and Channels tabs with their paging, a playlist and a channel opened from the results,
 * and playback from the results. A single test drives MainActivity through its SearchView and
 * settles AppHost after each step. System properties hold back or fail served requests to test
 * overlapping searches and failed pages. The helpers at the end find the song list fragment, the
 * search box inside the SearchView and the texts of the suggestion rows.
 */
package com.music;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.musicforyoutube.R;

import unnamed.AppStateManager;
import unnamed.SongListFragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	@Test
	public void searchSuggestsPagesOpensPlaylistsAndChannelsAndPlays() throws Exception {
		MainActivity activity = AppHost.start().get();
		activity.onOptionsItemSelected(activity.mMenu.findItem(R.id.menu_search));
		AppHost.settle();
		assertEquals("Search", activity.getTitle().toString());
		SearchView searchView = (SearchView) activity.mMenu.findItem(R.id.menu_search).getActionView();

		// One suggestion holds "summer"; ten hold "official" (their texts end with ')' like the JSONP
		// reply): five are shown.
		searchView.setQuery("summer", false);
		AppHost.settle();
		assertEquals(Arrays.asList("Aurora Lane - Summer Lights"), suggestions(searchView));
		searchView.setQuery("official", false);
		AppHost.settle();
		assertEquals(Arrays.asList("DJ Kilowatt - Voltage (Official Video)", "The Night Owls - Broken Radio (Official Video)",
				"Aurora Lane - Golden Hour (Official Video)", "Maria Solis - Luna Llena (Official Video)",
				"DJ Kilowatt - Circuit Breaker (Official Video)"), suggestions(searchView));
		// Calling the listener directly with position 1 picks the second suggestion, "Broken
		// Radio"; the parent and view are passed as null.
		suggestionBox(searchView).getOnItemClickListener().onItemClick(null, null, 1, 1);
		AppHost.settle();
		assertEquals("Search for 'The Night Owls - Broken Radio (Official Video)'", activity.getTitle().toString());
		ListView videos = AppHost.findList(activity.mSearchTracksTabView);
		assertEquals(Arrays.asList("The Night Owls - Broken Radio (Official Video)"), AppHost.titles(videos));

		// An empty submitted query leaves the title and the results of the last search unchanged.
		searchView.setQuery("", true);
		AppHost.settle();
		assertEquals("Search for 'The Night Owls - Broken Radio (Official Video)'", activity.getTitle().toString());
		assertEquals(1, AppHost.titles(videos).size());

		// "mix": no video, two playlists; the party mix (31 entries) pages by 20.
		searchView.setQuery("mix", true);
		AppHost.settle();
		assertEquals(Arrays.asList("No Video found"), AppHost.shownTexts(activity.mSearchTracksTabView));
		AppHost.clickText(activity.findViewById(R.id.indicator), "Playlists");
		AppHost.settle();
		ListView playlists = AppHost.findList(activity.mSearchYoutubePlaylistsTabView);
		// Each playlist row shows two texts, its title and its video count.
		assertEquals(Arrays.asList("Electronic Night Mix", "8 videos", "Party Mix All Genres", "31 videos"), AppHost.shownTexts(playlists));
		AppHost.scrollToEnd(playlists);
		AppHost.settle();
		// Both playlists fit on one page, so scrolling to the end adds nothing.
		assertEquals(2, playlists.getAdapter().getCount());
		playlists.performItemClick(null, 1, 1);
		AppHost.settle();
		assertEquals("Party Mix All Genres", activity.getTitle().toString());
		ListView songs = AppHost.findList(songList(activity).getView());
		// The deleted video among the first 20 has no details and is left out.
		assertEquals(20, AppHost.titles(songs).size());
		assertEquals("DJ Kilowatt - Pulse", AppHost.titles(songs).get(10));
		// Of the first 20 entries, the deleted one is dropped, leaving 19 songs, and the 20th row
		// with a null title is the load-more row.
		assertNull(AppHost.titles(songs).get(19));
		AppHost.scrollToEnd(songs);
		AppHost.settle();
		// Page two adds the remaining 11 entries, so 19 + 11 = 30, one less than the 31 entries,
		// and no load-more row is left.
		assertEquals(30, AppHost.titles(songs).size());
		assertEquals("DJ Kilowatt - Electric Dreams (Official Video)", AppHost.titles(songs).get(29));
		activity.onBackPressed();
		AppHost.settle();

		AppHost.clickText(activity.findViewById(R.id.indicator), "Channels");
		AppHost.settle();
		assertEquals(Arrays.asList("No Channel found"), AppHost.shownTexts(activity.mSearchChannelTabView));
		// A search made while one runs is left out: the list holds the first one's channels only.
		System.setProperty("stub.hold", "true");
		try {
			// With the hold set, the "kilowatt" search is still running when "owls" is submitted,
			// so the second search is dropped.
			searchView.setQuery("kilowatt", true);
			AppHost.step();
			searchView.setQuery("owls", true);
			AppHost.step();
		} finally {
			System.clearProperty("stub.hold");
		}
		AppHost.settle();
		ListView channels = AppHost.findList(activity.mSearchChannelTabView);
		assertEquals("Kilowatt Beats", AppHost.shownTexts(channels).get(0));
		AppHost.scrollToEnd(channels);
		AppHost.settle();
		// One channel only, so scrolling to the end fetches nothing more.
		assertEquals(1, channels.getAdapter().getCount());
		channels.performItemClick(null, 0, 0);
		AppHost.settle();
		assertEquals("Kilowatt Beats", activity.getTitle().toString());
		assertEquals(Arrays.asList("DJ Kilowatt - Voltage (Official Video)", "DJ Kilowatt - Neon Drive", "DJ Kilowatt - Pulse",
				"DJ Kilowatt - Circuit Breaker (Official Video)", "DJ Kilowatt - Deep Current", "DJ Kilowatt - Night Grid",
				"DJ Kilowatt - Overload (Official Video)", "DJ Kilowatt - Electric Dreams (Official Video)"), AppHost.titles(AppHost.findList(songList(activity).getView())));
		activity.onBackPressed();
		AppHost.settle();
		AppHost.clickText(activity.findViewById(R.id.indicator), "Playlists");
		AppHost.settle();
		assertEquals(Arrays.asList("No Playlist found"), AppHost.shownTexts(activity.mSearchYoutubePlaylistsTabView));

		// "album" is in every video's description: 20 with their details, the load-more row, then 10 more.
		AppHost.clickText(activity.findViewById(R.id.indicator), "Videos");
		AppHost.settle();
		searchView.setQuery("album", true);
		AppHost.settle();
		// Twenty videos plus the load-more row, whose title is null.
		assertEquals(21, AppHost.titles(videos).size());
		assertEquals("Maria Solis - Tu Sonrisa", AppHost.titles(videos).get(19));
		// The row view is built through the adapter with a null convert view, so the check does
		// not depend on which rows are on screen.
		assertTrue(AppHost.shownTexts(videos.getAdapter().getView(19, null, videos)).contains("Maria Solis VEVO"));
		assertNull(AppHost.titles(videos).get(20));
		AppHost.scrollToEnd(videos);
		AppHost.settle();
		assertEquals(30, AppHost.titles(videos).size());
		assertEquals("DJ Kilowatt - Electric Dreams (Official Video)", AppHost.titles(videos).get(29));

		// Page two's details fail: the list keeps page one, and its end asks for nothing more.
		searchView.setQuery("album", true);
		AppHost.settle();
		// The failure is switched on only after page one has loaded, so it applies to the second
		// page's details.
		System.setProperty("stub.fail./youtube/v3/videos", "1");
		AppHost.scrollToEnd(videos);
		AppHost.settle();
		// A second scroll to the end must not retry, so the list stays at 21 rows.
		AppHost.scrollToEnd(videos);
		AppHost.settle();
		assertEquals(21, AppHost.titles(videos).size());

		// A tap plays the video with the shown list as the queue, the load-more row left out.
		videos.performItemClick(null, 2, 2);
		assertSame(videos.getAdapter().getItem(2), AppStateManager.playingInfo.currentSongInfo);
		// The queue is the first 20 titles, the shown videos without the load-more row.
		assertEquals(AppHost.titles(videos).subList(0, 20), AppHost.titles(AppStateManager.playingInfo.playingSongList));
	}

	static SongListFragment2 songList(MainActivity activity) {
		// The fragment is found by the tag equal to its class name.
		return (SongListFragment2) activity.getSupportFragmentManager().findFragmentByTag(SongListFragment2.class.getName());
	}

	static AutoCompleteTextView suggestionBox(SearchView searchView) {
		// The full name "android:id/search_src_text" carries both package and type, so the other
		// two arguments are null.
		return (AutoCompleteTextView) searchView.findViewById(searchView.getResources().getIdentifier("android:id/search_src_text", null, null));
	}

	static List<String> suggestions(SearchView searchView) {
		List<String> texts = new ArrayList<>();
		// Each suggestion row is built through the adapter with no convert view, and its texts are
		// added in position order.
		for (int i = 0; i < searchView.getSuggestionsAdapter().getCount(); i++)
			texts.addAll(AppHost.shownTexts(searchView.getSuggestionsAdapter().getView(i, null, searchView)));
		return texts;
	}

}
