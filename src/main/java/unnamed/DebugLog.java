/*
 * Writes debug messages to logcat under the app's name as tag.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
	public static void trace(String message) {
		Log.d(AppConstants.APP_NAME, message);
	}
}
