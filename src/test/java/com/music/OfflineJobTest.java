/*
 * Drives a video from the Info tab's download button through to playback from the Offline Videos
 * screen, under Robolectric. Two downloads are made to end early, one cancelled from its dialog
 * and one with its connection cut, and neither may leave a file or an offline entry. A third
 * download then saves the file, and that file is played from the offline list. The player and tab
 * helpers come from PlayerJobTest, and download() below is the shared step that asks for a
 * download and returns the wake lock it took.
 */
package com.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.music.main.PlayerYoutubeView;
import com.musicforyoutube.R;

import unnamed.AppConstants;
import unnamed.OfflineStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {

	@Test
	public void downloadFromInfoTabThenPlayFromOfflineVideos() throws Exception {
		MainActivity activity = AppHost.start().get();
		PlayerYoutubeView player = PlayerJobTest.playTopRow(activity, 1);
		ListView info = PlayerJobTest.listIn((ViewPager) activity.findViewById(R.id.pager), 0);
		assertTrue(AppHost.waitFor(() -> info.getAdapter().getCount() > 2, 10000));
		// The saved name carries only the video id, while the file's contents, checked later, name
		// the 720 link it came from.
		File file = new File(AppConstants.FOLDER_DOWNLOAD, "mtv00000001.mp4");

		// A download cancelled from its progress dialog, or one whose connection drops, saves
		// nothing and lets go of the wake lock.
		System.setProperty("stub.hold", "true");
		PowerManager.WakeLock lock = download(info);
		ShadowDialog.getLatestDialog().cancel();
		AppHost.step();
		// The hold property is kept until the cancel has been stepped through; system properties
		// outlive the test, which is also why the cut property below is cleared in a finally block
		// even when the assertion fails.
		System.clearProperty("stub.hold");
		assertTrue(AppHost.waitFor(() -> !lock.isHeld(), 10000));
		System.setProperty(CUT, "true");
		try {
			PowerManager.WakeLock cut = download(info);
			assertTrue(AppHost.waitFor(() -> !cut.isHeld(), 10000));
		} finally {
			System.clearProperty(CUT);
		}
		// Read right after the cut download; neither failed attempt may add an offline entry or a
		// file.
		assertEquals("The video could not be downloaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, OfflineStore.getListOffline().size());
		assertFalse(file.exists());

		download(info);

		// The 720 file is saved under the download folder and the video joins the offline list.
		assertTrue(AppHost.waitFor(() -> OfflineStore.getListOffline().size() == 1, 15000));
		AppHost.settle();
		// ISO-8859-1 maps every byte to one character, so the link text can be found whatever
		// other bytes the file holds.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("/media/mtv00000001_720.mp4"));
		assertEquals(Arrays.asList("The video was saved for offline playback."),
				AppHost.shownTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
		info.getChildAt(0).findViewById(R.id.image_download_action).performClick();
		assertEquals(Arrays.asList("This video is already saved offline."),
				AppHost.shownTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));

		// The Offline Videos screen lists it and plays the saved file.
		activity.findViewById(R.id.controller_close).performClick();
		AppHost.frames(activity);
		AppHost.clickMenu(activity, "Offline Videos");
		assertEquals("Offline Videos", activity.getTitle());
		// The row is found by its title text and then its ancestors, so no list id is needed; the
		// climb stops at the view whose parent is the ListView, which is the view performItemClick
		// expects.
		View row = AppHost.find(activity.findViewById(R.id.content_frame), "Summer Lights");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView offline = (ListView) row.getParent();
		assertEquals(1, offline.getAdapter().getCount());
		offline.performItemClick(row, 0, offline.getAdapter().getItemId(0));
		assertTrue(AppHost.waitFor(player::isPlaying, 10000));
		// Playback uses the saved file's path, not the served link.
		assertEquals(file.getPath(), player.mMediaUrl);
		assertEquals("Summer Lights", PlayerJobTest.text(activity, R.id.controller_title));
	}

	/**
	 * The key ends with the 720 media path that the saved file names, so the cut applies to the
	 * download of that link.
	 */
	static final String CUT = "stub.cut./media/mtv00000001_720.mp4";

	/** Asks for the download from the Info tab and says OK; the wake lock the download takes. */
	static PowerManager.WakeLock download(ListView info) {
		info.getChildAt(0).findViewById(R.id.image_download_action).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppHost.shownTexts(ask.getWindow().getDecorView()).contains("Are you sure download video \"Summer Lights\" ?"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the OK button, so the download has taken its wake lock
		// before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowPowerManager.getLatestWakeLock();
	}
}
