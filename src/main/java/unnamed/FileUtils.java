/*
 * Reads, writes, renames and deletes files given as a folder plus a relative path, and reads
 * bundled assets. Both string reads go through readAsString, which copies the whole stream into
 * memory and decodes it as UTF-8. saveFile creates missing parent folders before it writes.
 */
package unnamed;

import com.music.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files under a folder and a path relative to it. Errors are only traced: a read gives null, a
 * write leaves nothing.
 */
public class FileUtils {
	public static boolean isFileExist(String folder, String relativePath) {
		return new File(folder, relativePath).exists();
	}

	public static String readFileAsString(String folder, String relativePath) {
		File file = new File(folder, relativePath);
		// A missing file gives null without tracing anything.
		if (!file.exists())
			return null;
		try {
			return readAsString(new FileInputStream(file));
		} catch (IOException ex) {
			AppUtils.showDebugTrace(ex);
			return null;
		}
	}

	/**
	 * Reads a file bundled in the app's assets.
	 */
	public static String readResourceAsString(String relativePath) {
		try {
			return readAsString(MainActivity.getInstance().getAssets().open(relativePath));
		} catch (IOException ex) {
			AppUtils.showDebugTrace(ex);
			return null;
		}
	}

	private static String readAsString(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ImageLoader.copyStream(input, output);
		input.close();
		// The bytes are always decoded as UTF-8, whatever the file's own encoding.
		return output.toString("UTF-8");
	}

	public static void saveFile(byte[] data, String folder, String relativePath) {
		// Writes the whole array from offset 0.
		saveFile(data, 0, data.length, folder, relativePath);
	}

	/**
	 * Missing folders on the way are made.
	 */
	public static void saveFile(byte[] data, int offset, int length, String folder, String relativePath) {
		File file = new File(folder, relativePath);
		file.getParentFile().mkdirs();
		try {
			// FileOutputStream replaces any existing file of the same name.
			FileOutputStream output = new FileOutputStream(file);
			output.write(data, offset, length);
			output.close();
		} catch (IOException ex) {
			AppUtils.showDebugTrace(ex);
		}
	}

	public static void removeFile(String folder, String relativePath) {
		// The result of delete is ignored, so a missing file causes no error.
		new File(folder, relativePath).delete();
	}

	public static boolean rename(String folder, String oldRelativePath, String newRelativePath) {
		// Returns false when the rename fails, for example when the old file is missing. Both
		// paths resolve under the same folder.
		return new File(folder, oldRelativePath).renameTo(new File(folder, newRelativePath));
	}

	/**
	 * "a/b/c.mp4" gives "c.mp4".
	 */
	public static String removePathFromFile(String path) {
		// A path without a slash comes back unchanged, because lastIndexOf gives -1 and substring
		// then starts at 0.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
