/*
 * Downloads one file over HTTP with OkHttp into a target file while a cancelable progress dialog
 * shows megabytes received and a partial wake lock keeps the CPU running. onPreExecute takes the
 * lock and shows the dialog. doInBackground streams the body in 4 KB reads and returns a status
 * string. onProgressUpdate turns byte counts into whole megabytes, and onPostExecute or
 * onCancelled releases the lock and deletes an unfinished file. On success the video is added to
 * OfflineStore.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.music.MainActivity;
import com.musicforyoutube.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class DownloadVideoTask extends AsyncTask<String, Long, String> {

	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	private File targetFile;
	private ProgressDialog mProgressDialog;
	private long availableSpaceMB = 0;
	private VideoInfo videoInfo;

	public DownloadVideoTask(final Context context, final File targetFile, VideoInfo video, long availableSpaceMB, String video_title){
		this.mContext = context;
		this.targetFile = targetFile;
		this.availableSpaceMB = availableSpaceMB;
		this.videoInfo = video;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Downloading : " + video_title);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               // Cancelling the dialog deletes what was written so far and requests task
               // cancellation, which interrupts the worker; the download loop also checks
               // isCancelled after each chunk.
               if(targetFile.exists())
            	   targetFile.delete();
               DownloadVideoTask.this.cancel(true);
               AppUtils.showMessageDialog(null, MainActivity.getInstance().getString(R.string.download_cancel), AppConstants.TIMEOUT_MESSAGE, false);
            }
        });
	}

	@Override
	protected String doInBackground(String... sUrl) {
		// Stays error unless the copy finishes; non-success HTTP responses and any IOException
		// fall through to it.
		String result = "error";
		try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(sUrl[0]).get().build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
				InputStream input = null;
				BufferedSink sink = null;
				try {
					input = response.body().byteStream();
					long contentLength = response.body().contentLength();
					long contentLengthMB = contentLength/ (1024 *1024);
					// Keeps a 10 MB margin: a 50 MB body (52,428,800 bytes) with 60 MB free gives
					// 50 >= 50, so it returns space before the file is opened, leaving nothing to
					// delete.
					if(contentLengthMB >= (availableSpaceMB - 10))
						return "space";
					long total =0;
					// The first publish, with total 0, switches the dialog from indeterminate to a
					// determinate bar.
					publishProgress(total, contentLength);
					sink = Okio.buffer(Okio.sink(targetFile));
					Source source = Okio.source(input);
		            Buffer buffer = new Buffer();
		            long read;
		            while ((read = source.read(buffer, 4096)) != -1) {
			            sink.write(buffer, read);
			            total = total + read;
			            publishProgress(total, contentLength);
			            if(isCancelled()) {
			            	return "cancel";
			            }
		            }
		            result = "success";
				} catch (IOException ignored) {
				} finally {
					// This close also runs on the early returns for space and cancel; an
					// IOException thrown here reaches the outer catch, and the method returns
					// error.
					if (input != null)
						input.close();
					if (sink != null)
						sink.close();
				}
			} else
				response.body().close();
		} catch (IOException ignored) {}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
		mProgressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(Long... progress){
		mProgressDialog.setIndeterminate(false);
		// Both values are shown in whole MB, for example 5,500,000 of 10,000,000 bytes shows as 5
		// of 9.
		mProgressDialog.setMax(convertMB(progress[1].intValue()));
		mProgressDialog.setProgress(convertMB(progress[0].intValue()));
	}
	
	private int convertMB(int bytes){
		return Math.round(bytes / (1024*1024));
	}

	/**
	 * A cancelled task gets this instead of onPostExecute: the lock is released and the partial
	 * file dropped.
	 */
	@Override
	protected void onCancelled(String result) {
		mWakeLock.release();
		if(targetFile.exists())
			targetFile.delete();
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs only for tasks that were not cancelled; the switch picks the message from the
		// status string, and a null videoInfo keeps the file but registers nothing offline.
		mWakeLock.release();
		mProgressDialog.dismiss();
		switch (result) {
			case "success":
				if(videoInfo != null)
					OfflineStore.addSongToOffline(videoInfo);
				AppUtils.showMessageDialog(null, MainActivity.getInstance().getString(R.string.add_video_offline_success), AppConstants.TIMEOUT_MESSAGE, true);
				break;
			case "error":
				if(targetFile.exists())
					targetFile.delete();
				AppUtils.showMessageToast(MainActivity.getInstance().getString(R.string.download_video_error));
				break;
			case "cancel":
				if(targetFile.exists())
					targetFile.delete();
				AppUtils.showMessageDialog(null, MainActivity.getInstance().getString(R.string.download_cancel), AppConstants.TIMEOUT_MESSAGE, false);
				break;
			case "space":
				AppUtils.showMessageDialog(null, MainActivity.getInstance().getString(R.string.no_space), AppConstants.TIMEOUT_MESSAGE, false);
				break;
		}
	}
}
