/*
 * A serializable channel record that also words its counts for display.
 */
package unnamed;

import java.io.Serializable;

/**
 * A YouTube channel; playlistId is the playlist of its uploads.
 */
public class ChannelInfo implements Serializable {
	public String id;
	public String title;
	public String thumbUrl;
	public String playlistId;
	public int numVideos;
	public int numSubscribers;

	public String getDisplayNumTracks() {
		return numVideos + (numVideos == 1 ? " video" : " videos");
	}

	public String getDisplayNumSubscribers() {
		// %,d groups digits by the default locale: 12345 gives "12,345 subscribers" in English.
		return String.format("%,d", numSubscribers) + (numSubscribers == 1 ? " subscriber" : " subscribers");
	}
}
