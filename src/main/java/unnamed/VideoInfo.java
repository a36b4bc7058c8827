package unnamed;

import java.io.Serializable;

/**
 * A song or a video. VideoListParser writes and reads every declared field by name, so the fields
 * stay plain instance fields of the types AppUtils.toObject makes.
 */
public class VideoInfo implements Serializable {
	public String id;
	public String title;
	public String youtubeTitle;
	public String thumbnailUrl;
	public String category;
	public String genre;
	public String artist;
	public String authorId;
	public String authorName;
	public String description;
	public long duration;
	public int totalView;
	public int numLikes;
	public int numDislikes;
	public boolean isDeleted = true;
	public boolean isOffline;
	public boolean isLyricsSong;
	public String urlDownload;
	public VideoInfo VideoInfoLyrics;

	/**
	 * The song title from the music data, or the YouTube title when there is none.
	 */
	public String getTitle() {
		return AppUtils.isNullOrEmpty(title) ? youtubeTitle : title;
	}

	/**
	 * Songs of the music data carry an artist; videos found on YouTube do not.
	 */
	public boolean getIsItunesSong() {
		return !AppUtils.isNullOrEmpty(artist);
	}
}
