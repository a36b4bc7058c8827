package unnamed;

import java.util.Vector;

/**
 * The play queue and the song playing from it.
 */
public class PlayingInfo {
	public VideoInfo currentSongInfo;
	public Vector<VideoInfo> playingSongList;

	/**
	 * The position of currentSongInfo in playingSongList, or -1 when it is not in it.
	 */
	public int getCurrentIndex() {
		return playingSongList.indexOf(currentSongInfo);
	}
}
