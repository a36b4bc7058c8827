/*
 * An artist record that can be serialized, with its song count worded for display.
 */
package unnamed;

import java.io.Serializable;

public class ArtistInfo implements Serializable {
	public String id;
	public String name;
	public String imageUrl;
	public int songCount;

	public String getDisplayCount() {
		return songCount + (songCount == 1 ? " song" : " songs");
	}
}
