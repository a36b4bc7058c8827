package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Thumbnail files in AppConstants.FOLDER_CACHE (the app's cache folder without external storage),
 * each named after the hash code of its URL.
 */
public class DiskCache {
	private File _folder;

	public DiskCache(Context context) {
		if (AppConstants.FOLDER_CACHE != null)
			_folder = new File(AppConstants.FOLDER_CACHE);
		else
			_folder = context.getCacheDir();
		_folder.mkdirs();
	}

	public File getFile(String url) {
		return new File(_folder, String.valueOf(url.hashCode()));
	}
}
