/*
 * Launches MainActivity and checks the TOP list and slide menu twice: first as they are right
 * after launch, then after the downloaded app1x.xml, which has a newer MusicDataVersion, has been
 * handled. Each later check waits with AppHost.waitFor for at most 15 s. The menu helper rebuilds
 * the drawer's single row each time, so it shows the adapter's data at that moment.
 */
package com.music;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import com.musicforyoutube.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void startShowsTheBundledTopListAndSlideMenu() throws Exception {
		MainActivity activity = AppHost.launch().get();
		List<String> titles = AppHost.titles((ListView) activity.findViewById(R.id.list_video_view));
		// These checks run right after launch, before the download is handled, so the 12 titles
		// and 10 menu entries come from the bundled data.
		assertEquals(12, titles.size());
		assertEquals(Arrays.asList("Summer Lights", "Highway Fire", "Voltage"), titles.subList(0, 3));
		assertEquals("Luna Llena", titles.get(11));
		assertEquals(Arrays.asList("ON DEVICE", "Playlists", "History", "Offline Videos", "BROWSE", "Artists",
				"TOP - UNITED STATE", "Pop", "Rock", "Electronic"), menu(activity));

		// The stand-in's app1x.xml has a newer MusicDataVersion: the TOP list and the genres follow it.
		AppHost.waitFor(() -> AppHost.titles((ListView) activity.findViewById(R.id.list_video_view)).get(0).equals("Slow Motion"), 15000);
		// waitFor's result is not checked above, so this assert is what fails the test if the wait
		// timed out.
		assertEquals("Slow Motion", AppHost.titles((ListView) activity.findViewById(R.id.list_video_view)).get(0));
		AppHost.waitFor(() -> menu(activity).contains("Latin"), 15000);
		// Genre entries follow "Electronic" at index 9, so the added genre is expected at index
		// 10.
		assertEquals("Latin", menu(activity).get(10));
	}

	/** The slide menu's entries: its adapter's one row, built from the adapter's current data. */
	static List<String> menu(MainActivity activity) {
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		// A null convertView makes the adapter build a new row, so a recycled view can't hold
		// stale texts.
		return AppHost.shownTexts(menu.getAdapter().getView(0, null, menu));
	}

}
