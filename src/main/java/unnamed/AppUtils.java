package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.music.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static helpers. Those that show something use MainActivity as their context.
 */
public class AppUtils {

	/**
	 * Fetches url on a new thread and reports to the listener from there (see DownloadListener).
	 */
	public static DownloadRequest download(DownloadListener listener, String url) {
		return download(listener, url, null, null);
	}

	public static DownloadRequest download(DownloadListener listener, String url, String folderPath, String filePath) {
		DownloadRequest request = new DownloadRequest(listener, url, folderPath, filePath);
		new Thread(request).start();
		return request;
	}

	/**
	 * Joins the parts with single slashes: ("a/", "b", "c.xml") gives "a/b/c.xml".
	 */
	public static String combinePaths(String... paths) {
		String result = "";
		for (String path : paths) {
			if (result.length() == 0 || result.endsWith("/"))
				result += path;
			else
				result += "/" + path;
		}
		return result;
	}

	/**
	 * Adds a query parameter that differs on every call, so that no cache answers for the server.
	 */
	public static String buildUrlNoCache(String url) {
		return url + (url.contains("?") ? "&" : "?") + "nocache=" + System.currentTimeMillis();
	}

	public static String serializeDocument(Document doc) throws TransformerException {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Converts a stored text to a field's type: String, int, long, boolean, double and float (or
	 * their boxes). Any other type gives null.
	 */
	public static Object toObject(Class<?> type, String value) {
		if (type == String.class)
			return value;
		if (type == int.class || type == Integer.class)
			return Integer.parseInt(value);
		if (type == long.class || type == Long.class)
			return Long.parseLong(value);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.parseBoolean(value);
		if (type == double.class || type == Double.class)
			return Double.parseDouble(value);
		if (type == float.class || type == Float.class)
			return Float.parseFloat(value);
		return null;
	}

	/**
	 * Sets each declared field of obj from the text of the first element of the same name under
	 * element, and returns obj. Fields without such an element keep their values.
	 */
	public static Object populateHouseAds(Object obj, Element element) throws IllegalAccessException {
		for (Field field : obj.getClass().getDeclaredFields()) {
			NodeList nodes = element.getElementsByTagName(field.getName());
			if (nodes.getLength() > 0) {
				field.setAccessible(true);
				field.set(obj, toObject(field.getType(), nodes.item(0).getTextContent()));
			}
		}
		return obj;
	}

	public static int getInt(String value) {
		return getInt(value, 0);
	}

	public static int getInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * 0 for a text that is not a number.
	 */
	public static int parseInt(String value) {
		return getInt(value, 0);
	}

	public static String urlEncode(String value) {
		return URLEncoder.encode(value);
	}

	/**
	 * An ISO 8601 duration in seconds: "PT1H2M3S" gives 3723.
	 */
	public static int convertToSeconds(String duration) {
		int seconds = 0;
		int number = 0;
		for (char c : duration.toCharArray()) {
			if (Character.isDigit(c)) {
				number = number * 10 + (c - '0');
				continue;
			}
			if (c == 'D')
				seconds += number * 86400;
			else if (c == 'H')
				seconds += number * 3600;
			else if (c == 'M')
				seconds += number * 60;
			else if (c == 'S')
				seconds += number;
			number = 0;
		}
		return seconds;
	}

	/**
	 * "2016-03-05T10:20:30.000Z" gives the day in the default date format; a text that is no such
	 * date comes back as it is.
	 */
	public static String getDisplayDate(String isoDate) {
		try {
			return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(isoDate));
		} catch (ParseException ex) {
			return isoDate;
		}
	}

	public static String getDisplayLikes(long likes) {
		return NumberFormat.getInstance().format(likes);
	}

	public static String getDisplayViews(long views) {
		return NumberFormat.getInstance().format(views) + " views";
	}

	/**
	 * The centred text that stands in for an empty list. The caller adds it to parent.
	 */
	public static View createNoItem(ViewGroup parent, String text) {
		TextView view = new TextView(parent.getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public static void showMessageToast(String message) {
		Toast.makeText(MainActivity.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A message that closes itself after timeout milliseconds; isCancelable lets a touch close it
	 * sooner.
	 */
	public static void showMessageDialog(Context context, String message, int timeout, boolean isCancelable) {
		if (context == null)
			context = MainActivity.getInstance();
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(message).create();
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(isCancelable);
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, timeout);
	}

	public static void showErrorMessage(Throwable ex) {
		showMessageToast(ex.getMessage());
	}

	public static void showDebugTrace(Throwable ex) {
		Log.e(AppConstants.APP_NAME, "", ex);
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * True while MainActivity is there to show dialogs.
	 */
	public static boolean isValidContext() {
		return MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	/**
	 * Makes the view fill its parent.
	 */
	public static void setFullScreen(View view) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Density-independent points to pixels.
	 */
	public static int pointToPixels(int points) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, points, MainActivity.getInstance().getResources().getDisplayMetrics());
	}

	/**
	 * The short side of the screen, its width in portrait.
	 */
	public static int getScreenWidth() {
		DisplayMetrics metrics = MainActivity.getInstance().getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The long side of the screen, its height in portrait.
	 */
	public static int getScreenHeight() {
		DisplayMetrics metrics = MainActivity.getInstance().getResources().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getActionBarHeight() {
		TypedValue value = new TypedValue();
		MainActivity.getInstance().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
		return TypedValue.complexToDimensionPixelSize(value.data, MainActivity.getInstance().getResources().getDisplayMetrics());
	}

	/**
	 * A 16:9 video across the portrait width.
	 */
	public static int getPlayerHeightPortrait() {
		return getScreenWidth() * 9 / 16;
	}

	/**
	 * Moves the action bar (the siblings of the content view) by y pixels with the sliding
	 * panel, and hides it once it is moved out entirely.
	 */
	public static void setActionBarTranslation(float y) {
		ViewGroup decor = (ViewGroup) MainActivity.getInstance().findViewById(android.R.id.content).getParent();
		for (int i = 0; i < decor.getChildCount(); i++) {
			View child = decor.getChildAt(i);
			if (child.getId() != android.R.id.content) {
				child.setVisibility(y <= -getActionBarHeight() ? View.GONE : View.VISIBLE);
				child.setTranslationY(y);
			}
		}
	}

	/**
	 * Adds the name of a newly cached thumbnail file to the index in the cache folder.
	 */
	public static void addThumbCacheFile(String fileName) throws IOException {
		FileWriter writer = new FileWriter(new File(AppConstants.FOLDER_CACHE, AppConstants.FILE_THUMB_CACHE), true);
		writer.write(fileName + "\n");
		writer.close();
	}
}
