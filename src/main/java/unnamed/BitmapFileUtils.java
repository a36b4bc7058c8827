package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

public class BitmapFileUtils {
	public static void trace(String message) {
		Log.d(AppConstants.APP_NAME, message);
	}

	/**
	 * True for the download events that mean a failed connection (9 and 10).
	 */
	public static boolean checkEventNetwork(int event) {
		return event == 9 || event == 10;
	}

	/**
	 * 75 gives "1:15", 3725 gives "1:02:05": the hours are left out when there are none.
	 */
	public static String secondToStringWithTrim(int seconds) {
		int hours = seconds / 3600;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadBitmapFromFile(String folder, String fileName) {
		return BitmapFactory.decodeFile(new File(folder, fileName).getPath());
	}
}
