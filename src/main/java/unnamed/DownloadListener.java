package unnamed;

/**
 * Hears a DownloadRequest: event 3 when all bytes are there (data the bytes, bytesRead their
 * count), 9 when the server answers with an error status, 10 when the connection fails. It is
 * called on the download's own thread.
 */
public interface DownloadListener {
	void onEvent(Object sender, int event, int bytesRead, Object data);
}
