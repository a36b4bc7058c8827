package com.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.musicforyoutube.R;

import unnamed.VideoInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host part of the start command and of the job tests: starts the stand-ins of stubs/, sets
 * the Robolectric phone up (external storage mounted, media info for the stand-in's media URLs)
 * and builds MainActivity as the launcher would.
 */
public class AppHost {

	/** Duration in ms that the MediaPlayer stand-in reports for every stand-in video. */
	public static final int MEDIA_DURATION = 200000;

	public static ActivityController<MainActivity> start() throws Exception {
		ActivityController<MainActivity> controller = launch();
		settle();
		return controller;
	}

	/**
	 * Builds the activity up to resumed, without waiting for the start-up downloads. As on a phone,
	 * the stand-in server answers only once the activity is up (it holds its answers till then).
	 */
	public static ActivityController<MainActivity> launch() throws Exception {
		stubs.StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 250000, 250000);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 10));
		System.setProperty("stub.hold", "true");
		try {
			return Robolectric.buildActivity(MainActivity.class).setup();
		} finally {
			System.clearProperty("stub.hold");
		}
	}

	/** Runs the main looper for as long as the condition is false, at most the given time. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			if (condition.getAsBoolean())
				return true;
			sleep(20);
		}
		return false;
	}

	/** Runs the main looper until the background downloads have been quiet for a while. */
	public static void settle() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 15000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 700) {
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				quietSince = System.currentTimeMillis();
			step();
			sleep(20);
		}
	}

	/** Lets the main looper run what is due, with its clock moved on a little (animations, delays). */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Draws the window a few times with the clock moving on, as a phone's frames do (the panel slides). */
	public static void frames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			step();
			root.draw(canvas);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the shown TextViews, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The titles of the list's songs; null for a row without one (the load-more row). */
	public static List<String> titles(ListView list) {
		List<VideoInfo> songs = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			songs.add((VideoInfo) list.getAdapter().getItem(i));
		return titles(songs);
	}

	public static List<String> titles(List<VideoInfo> songs) {
		List<String> titles = new ArrayList<>();
		for (VideoInfo song : songs)
			titles.add(song == null ? null : song.getTitle());
		return titles;
	}

	/** The newest shown dialog with this title, or null. */
	public static AlertDialog dialog(String title) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()
					&& title.equals(shadowOf((AlertDialog) dialogs.get(i)).getTitle().toString()))
				return (AlertDialog) dialogs.get(i);
		return null;
	}

	/** Jumps to the last row and drags the list a little up, as a finger would, then lets go. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		step();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 100, 0));
		step();
	}

	/** The shown view whose text is the given one, or null. */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks the clickable view that holds the given text. */
	public static void clickText(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/** Opens the slide menu and clicks its entry that shows the text. */
	public static void clickMenu(Activity activity, String text) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		step();
		clickText(activity.findViewById(R.id.left_drawer), text);
		settle();
	}

	/** The first list in the view that has an adapter. */
	public static ListView findList(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Draws the whole window into a PNG file (needs GraphicsMode NATIVE). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
