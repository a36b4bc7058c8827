package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download started by AppUtils.download, and the sender of its events. The folder and file
 * only travel with it, for the listener that saves the bytes. After cancel() nothing is reported.
 */
public class DownloadRequest implements Runnable {
	public String url;
	public String folderPath;
	public String filePath;
	private DownloadListener _listener;
	private volatile boolean _isCancelled;

	public DownloadRequest(DownloadListener listener, String url, String folderPath, String filePath) {
		_listener = listener;
		this.url = url;
		this.folderPath = folderPath;
		this.filePath = filePath;
	}

	public void cancel() {
		_isCancelled = true;
	}

	@Override
	public void run() {
		int event = 9;
		byte[] data = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while (!_isCancelled && (count = input.read(buffer)) != -1)
					output.write(buffer, 0, count);
				input.close();
				data = output.toByteArray();
				event = 3;
			}
			connection.disconnect();
		} catch (IOException ex) {
			AppUtils.showDebugTrace(ex);
			event = 10;
		}
		if (!_isCancelled)
			_listener.onEvent(this, event, data == null ? 0 : data.length, data);
	}
}
