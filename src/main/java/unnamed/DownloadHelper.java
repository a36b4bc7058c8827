/*
 * Manages offline copies of videos: it picks a download folder, checks for or deletes a saved
 * file, asks the user before a download, and reports free external storage.
 * showDownloadConfirmation is the entry point. It stops early if the .mp4 already exists or the
 * video has no download URL yet. Otherwise the OK button starts a DownloadVideoTask with the free
 * space in megabytes, and Cancel deletes any file already at that name. Every file operation
 * resolves the folder anew through getDirDownload.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.io.File;

public class DownloadHelper {
	
	/**
	 * Written on each getDirDownload call and only returned from there, so it holds the folder
	 * resolved last.
	 */
	private static File downloadDir;
	
	/**
	 * Uses FOLDER_DOWNLOAD when external storage is mounted and the app's private files folder
	 * otherwise, creating the folder if it is missing. The result can therefore differ between
	 * calls as the storage state changes.
	 */
	public static File getDirDownload(Context context) {
	    String state = Environment.getExternalStorageState();
	    File dir;
	    if ( state.equals(Environment.MEDIA_MOUNTED))  {
	    	dir = new File(AppConstants.FOLDER_DOWNLOAD);
	    } else {
	        dir = context.getFilesDir();
	    }

	    if(!dir.exists()){
	    	dir.mkdirs();
	    }
	    downloadDir = dir;

	    return downloadDir;
	}
	
	/**
	 * Returns true when the file existed before the call; the return value of File.delete is not
	 * checked.
	 */
	public static boolean deleteSongDownload(String fileName) {
		boolean result = false;
		File file = new File(getDirDownload(MainActivity.getInstance()) + File.separator + fileName);
		if(file.exists()){
			file.delete();
			result = true;
		}
		return result;
	}
	
	public static boolean isSongDownloaded(String fileName) {
		File file = new File(getDirDownload(MainActivity.getInstance()) + File.separator + fileName);
		return file.exists();
	}
	
	private static void processDownloadSong(final VideoInfo videoInfo) {
		try {
			// The file name rule is FileUtils.removePathFromFile on the id plus ".mp4".
			// cancelDownloadSong and showDownloadConfirmation repeat it, and all three must stay
			// the same.
			String fileNameVideo = FileUtils.removePathFromFile(videoInfo.id);
			String fileName = fileNameVideo + ".mp4";
			// Free space is passed to the task in whole megabytes, as computed by
			// getAvailableStorage.
			long mb = getAvailableStorage();
			DownloadVideoTask downloadTask = new DownloadVideoTask(
					MainActivity.getInstance(),
					new File(getDirDownload(MainActivity.getInstance()), fileName),
					videoInfo,
					mb,
					videoInfo.getTitle());
			downloadTask.execute(videoInfo.urlDownload);
		} catch (Exception e) {
			AppUtils.showMessageToast(MainActivity.getInstance().getString(R.string.download_video_error));
		}
	}
	
	private static void cancelDownloadSong(final VideoInfo videoInfo) {
		try {
			String fileNameVideo = FileUtils.removePathFromFile(videoInfo.id);
			String fileName = fileNameVideo + ".mp4";
			if(DownloadHelper.isSongDownloaded(fileName)) {
				DownloadHelper.deleteSongDownload(fileName);
			}
		} catch (Exception e) {
			AppUtils.showMessageToast(MainActivity.getInstance().getString(R.string.download_video_error));
		}
	}
	
	public static void showDownloadConfirmation(final VideoInfo videoInfo) {
		String fileNameVideo = FileUtils.removePathFromFile(videoInfo.id);
		String fileName = fileNameVideo + ".mp4";
		if(DownloadHelper.isSongDownloaded(fileName)) {
			AppUtils.showMessageDialog(null, MainActivity.getInstance().getString(R.string.video_added_offline), AppConstants.TIMEOUT_MESSAGE, false);
			return;
		}
		
		// Without urlDownload there is nothing to hand to the task, so the user is told the video
		// is still loading and no dialog is shown.
		if(AppUtils.isNullOrEmpty(videoInfo.urlDownload)) {
			AppUtils.showMessageDialog(null, MainActivity.getInstance().getString(R.string.video_is_loading), AppConstants.TIMEOUT_MESSAGE, false);
			return;
		}
		// prompt for confirmation
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.getInstance(),
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle("Add video to Offline");

		builder.setMessage(String.format(
				"Are you sure download video \"%s\" ?",
				videoInfo.title));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processDownloadSong(videoInfo);
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelDownloadSong(videoInfo);
				dialog.cancel();
			}
		});

		builder.show();
	}
	public static long getAvailableStorage() {  
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // The long-valued StatFs getters exist only from API 18. Older systems multiply the int
        // block size and block count, casting each to long first so the product cannot overflow
        // int.
        long bytesAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?
                getAvailableBytes(stat) :
                (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();

        // Integer division truncates to whole mebibytes. For example, 4096-byte blocks times
        // 300000 free blocks is 1228800000 bytes, which gives 1171.
        long megAvailable = bytesAvailable / (1024 * 1024);
        return megAvailable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableBytes(StatFs stat) {
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }
}
