package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * A playlist of the device, as PlaylistManager stores it.
 */
public class PlaylistInfo implements Serializable {
	public String id;
	public String name;
	public AppConstants.StorageMode type;
	public String imageUrl;
	public String firstSongId;
	public int songCount;
	public Vector<VideoInfo> songList;

	public String getDisplayCount() {
		return songCount + (songCount == 1 ? " song" : " songs");
	}
}
