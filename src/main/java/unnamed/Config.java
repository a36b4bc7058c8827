package unnamed;

/**
 * The URL formats of config.xml. SignalLoader fills every declared field from the element of the
 * same name, so each field needs one there.
 */
public class Config {
	public String youtubeSearchApiUrl;
	public String youtubeSearchApiDetailsUrl;
	public String youtubeSearchChannelApi;
	public String youtubeSearchChannelDetailsApi;
	public String youtubeSearchPlaylistApi;
	public String youtubeSearchPlaylistDetailsApi;
	public String youtubeVideosInPlaylistApi;
	public String youtubeRelatedVideos;
	public String youtubeVideoComments;
	public String youtubeSuggestQuery;
	public String loggedInUrl;
	public String confirmAgeUrl;
}
