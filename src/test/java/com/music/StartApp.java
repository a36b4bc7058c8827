package com.music;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import com.musicforyoutube.R;

/**
 * The start command (see README): launches MainActivity with the stand-ins running, waits for the
 * start-up downloads, writes target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppHost.start().get();
		// The start-up check is handled once the fetched app1x.xml has been taken into the app folder.
		AppHost.waitFor(() -> new File(unnamed.AppConstants.FOLDER_APP, "app1x.xml").exists(), 15000);
		AppHost.settle();
		System.out.println("== Title: " + activity.getTitle());
		System.out.println("== Screen texts:");
		for (String text : AppHost.shownTexts(activity.getWindow().getDecorView()))
			System.out.println("  " + text);
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		AppHost.settle();
		System.out.println("== Slide menu:");
		for (String text : AppHost.shownTexts(activity.findViewById(R.id.left_drawer)))
			System.out.println("  " + text);
		AppHost.screenshot(activity, new File("target/screen.png"));
		System.out.println("== Screenshot (slide menu open over the TOP list): target/screen.png");
	}
}
