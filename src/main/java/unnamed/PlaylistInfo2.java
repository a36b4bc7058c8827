/*
 * Serializable record of a YouTube playlist; getDisplayNumTracks pluralises numVideos, so 1 gives
 * "1 video" and 0 "0 videos".
 */
package unnamed;

import java.io.Serializable;

/**
 * A YouTube playlist.
 */
public class PlaylistInfo2 implements Serializable {
	public String id;
	public String title;
	public String thumbUrl;
	public String userName;
	public int numVideos;

	public String getDisplayNumTracks() {
		return numVideos + (numVideos == 1 ? " video" : " videos");
	}
}
