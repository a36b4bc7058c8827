/*
 * Turns JSON responses in the YouTube Data API shape into the app's video, playlist and channel
 * objects, and turns an XML feed of entry elements into comments. The list methods walk the items
 * array and return a pair of the next page token and the parsed objects, with an empty token when
 * no further page exists. The populate methods take a second, detailed response and copy counts
 * and details onto objects already in a list, matching by id. Errors are logged, and whatever was
 * parsed before the failure is returned.
 */
package unnamed;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YoutubeParser
{
	/**
	 * Returns a new Vector of the videos not marked deleted; the input is left unchanged.
	 */
	public static Vector<VideoInfo> getAvailableVideos(Vector<VideoInfo> lstVideo)
	{
		Vector<VideoInfo> availableVideos = new Vector<VideoInfo>();
		for (VideoInfo v : lstVideo)
		{
			if (!v.isDeleted)
			{
				availableVideos.add(v);
			}
		}
		return availableVideos;		
	}
	
	public static Vector<CommentInfo> getCommentList(Document doc)
	{
		Vector<CommentInfo> comments = new Vector<CommentInfo>();
		NodeList entries = doc.getElementsByTagName("entry");
		if (entries.getLength() > 0)
		{
			CommentInfo comment;
			for (int i = 0; i < entries.getLength(); i++)
			{
				// Each entry has its own try, so an entry missing author, title, content or
				// published is skipped and the rest still load.
				try
				{
					Element e = (Element) entries.item(i);
					
					comment = new CommentInfo();
					comment.userName = getContentByNodeName((Element) e.getElementsByTagName("author").item(0), "name");
					comment.title = getContentByNodeName(e, "title");
					comment.content = getContentByNodeName(e, "content");
					comment.modifiedDate = AppUtils.getDisplayDate(getContentByNodeName(e, "published"));
					comments.add(comment);
				}
				catch (Throwable e1)
				{
					AppUtils.showDebugTrace(e1);
				}
			}
		}
		
		return comments;
	}
	
	/**
	 * Reads id.videoId from each item. The token is read only after the loop, so a bad item ends
	 * parsing with the earlier items kept and an empty token. With three items where the third
	 * lacks an id, two videos and "" come back.
	 */
	public static KeyValuePair<String, Vector<VideoInfo>> getVideos(String content)
	{
		Vector<VideoInfo> videos = new Vector<VideoInfo>();
		String nextPageToken = "";
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.id = objItem.getJSONObject("id").getString("videoId");
				
				if (videoInfo != null)
				{
					videos.add(videoInfo);
				}
			}
			
			if (response.has("nextPageToken"))
			{
				nextPageToken = response.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<VideoInfo>>(nextPageToken, videos);
	}
	
	// for playlist item
	public static KeyValuePair<String, Vector<VideoInfo>> getVideosInPlaylist(String content)
	{
		// Takes each id from contentDetails.videoId and otherwise parses like getVideos, including
		// the empty token after a failure.
		Vector<VideoInfo> videos = new Vector<VideoInfo>();
		String nextPageToken = "";
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.id = objItem.getJSONObject("contentDetails").getString("videoId");
				if (videoInfo != null)
				{
					videos.add(videoInfo);
				}
			}
			
			if (response.has("nextPageToken"))
			{
				nextPageToken = response.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<VideoInfo>>(nextPageToken, videos);
	}
	
	/**
	 * PopulatePlaylist returns a playlist even when its own parsing fails, so a malformed item is
	 * still added with only the fields read before the error.
	 */
	public static KeyValuePair<String, Vector<PlaylistInfo2>> getPlaylists(String content)
	{
		Vector<PlaylistInfo2> playlists = new Vector<PlaylistInfo2>();
		String nextPageToken = "";
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				PlaylistInfo2 playlistInfo = PopulatePlaylist(objItem);
				
				if (playlistInfo != null)
				{
					playlists.add(playlistInfo);
				}
			}
			
			if (response.has("nextPageToken"))
			{
				nextPageToken = response.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<PlaylistInfo2>>(nextPageToken, playlists);
	}
	
	/**
	 * As in getPlaylists, an item that fails inside PopulateChannel is still added, partly filled.
	 */
	public static KeyValuePair<String, Vector<ChannelInfo>> getChannels(String content)
	{
		Vector<ChannelInfo> channels = new Vector<ChannelInfo>();
		String nextPageToken = "";
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				ChannelInfo channelInfo = PopulateChannel(objItem);
				
				if (channelInfo != null)
				{
					channels.add(channelInfo);
				}
			}
			
			if (response.has("nextPageToken"))
			{
				nextPageToken = response.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<ChannelInfo>>(nextPageToken, channels);
	}
	
	/**
	 * For each item, searches the list linearly for the first video with the same id and fills it
	 * without the description. Items with no match are ignored, and an exception stops the
	 * remaining items.
	 */
	public static void populateVideosInfo(Vector<VideoInfo> lstVideo, String content)
	{
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				String id = objItem.getString("id");
				for (VideoInfo v : lstVideo)
				{
					if (v.id.equals(id))
					{
						populateVideoItem(v, objItem, false);
						break;
					}
				}
			}
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
	}
	
	/**
	 * Returns false when a required field is missing: id, duration, viewCount, snippet title,
	 * channelId or channelTitle. Fields set before the failure stay on the object, and isDeleted
	 * is not cleared. Likes and dislikes fall back to 0 when absent, the description is read only
	 * when isFull, and the thumbnail URL is built from the id.
	 */
	private static boolean populateVideoItem(VideoInfo video, JSONObject objItem, boolean isFull)
	{
		boolean isOk = true;
		try
		{
			video.id = objItem.getString("id");
			video.duration = AppUtils.convertToSeconds(objItem.getJSONObject("contentDetails").getString("duration"));
			video.totalView = objItem.getJSONObject("statistics").getInt("viewCount");
			video.numLikes = 0;
			if (objItem.getJSONObject("statistics").has("likeCount"))
			{
				video.numLikes = objItem.getJSONObject("statistics").getInt("likeCount");
			}
			video.numDislikes = 0;
			if (objItem.getJSONObject("statistics").has("dislikeCount"))
			{
				video.numDislikes = objItem.getJSONObject("statistics").getInt("dislikeCount");
			}
			JSONObject snippet = objItem.getJSONObject("snippet");
			video.youtubeTitle = snippet.getString("title");
			video.authorId = snippet.getString("channelId");
			video.authorName = snippet.getString("channelTitle");
			if (isFull)
			{
				video.description = snippet.getString("description");
			}
			
			video.thumbnailUrl = String.format("http://i.ytimg.com/vi/%s/default.jpg", video.id);
			video.isDeleted = false;
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);	
			isOk = false;
		}
		return isOk;
	}
	
	/**
	 * Creates a fresh VideoInfo per item and keeps it only when populateVideoItem succeeds, so
	 * incomplete items are left out rather than half filled.
	 */
	public static Vector<VideoInfo> getVideoList(String content, boolean isFull)
	{
		Vector<VideoInfo> videos = new Vector<VideoInfo>();
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");	
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				VideoInfo video = new VideoInfo();
				if (populateVideoItem(video, objItem, isFull))
				{
					videos.add(video);
				}
			}
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return videos;
	}

	/**
	 * Resets numVideos to 0 on the matched playlist before reading itemCount, so a missing count
	 * shows 0 rather than an older value.
	 */
	public static void populatePlaylistsInfo(Vector<PlaylistInfo2> lstPlaylist, String content)
	{
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				String id = objItem.getString("id");
				for (PlaylistInfo2 p : lstPlaylist)
				{
					if (p.id.equals(id))
					{
						p.numVideos = 0;
						if (objItem.getJSONObject("contentDetails").has("itemCount"))
						{
							p.numVideos = objItem.getJSONObject("contentDetails").getInt("itemCount");
						}
						break;
					}
				}
			}
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}	
	}
	
	/**
	 * Subscriber and video counts default to 0 when absent, but the uploads playlist id is
	 * required. Without it, the exception ends processing for this and all later items, after the
	 * counts were already set.
	 */
	public static void populateChannelsInfo(Vector<ChannelInfo> lstChannel, String content)
	{
		try
		{
			JSONObject response = new JSONObject(content);		
			JSONArray arrayItems = response.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				String id = objItem.getString("id");
				for (ChannelInfo c : lstChannel)
				{
					if (c.id.equals(id))
					{
						c.numSubscribers = 0;
						if (objItem.getJSONObject("statistics").has("subscriberCount"))
						{
							c.numSubscribers = objItem.getJSONObject("statistics").getInt("subscriberCount");
						}
						c.numVideos = 0;
						if (objItem.getJSONObject("statistics").has("videoCount"))
						{
							c.numVideos = objItem.getJSONObject("statistics").getInt("videoCount");
						}
						
						c.playlistId = objItem.getJSONObject("contentDetails").getJSONObject("relatedPlaylists")
								.getString("uploads");
						break;
					}
				}
			}
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		
	}
	
	/**
	 * Picks the medium thumbnail if present, else small, else an empty string. The object is
	 * returned even if parsing throws, carrying whatever fields were read first.
	 */
	public static PlaylistInfo2 PopulatePlaylist(JSONObject objItem)
	{
		PlaylistInfo2 playlist = new PlaylistInfo2();
		try
		{
			JSONObject snippet = objItem.getJSONObject("snippet");
			playlist.title = snippet.getString("title");
			playlist.id = objItem.getJSONObject("id").getString("playlistId");
			playlist.thumbUrl = "";
			if (snippet.getJSONObject("thumbnails").has("medium"))
			{
				playlist.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
			}
			else if (snippet.getJSONObject("thumbnails").has("small"))
			{
				playlist.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("small").getString("url");
			}
			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return playlist;
	}
	
	/**
	 * Reads a channel the same way PopulatePlaylist reads a playlist, taking the id from
	 * id.channelId.
	 */
	public static ChannelInfo PopulateChannel(JSONObject objItem)
	{
		ChannelInfo channel = new ChannelInfo();
		try
		{
			JSONObject snippet = objItem.getJSONObject("snippet");
			channel.title = snippet.getString("title");
			channel.id = objItem.getJSONObject("id").getString("channelId");
			channel.thumbUrl = "";
			if (snippet.getJSONObject("thumbnails").has("medium"))
			{
				channel.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
			}
			else if (snippet.getJSONObject("thumbnails").has("small"))
			{
				channel.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("small").getString("url");
			}
			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return channel;
	}
	
	/**
	 * Text of the first matching descendant; throws a NullPointerException when none exists, which
	 * the per-entry catch in getCommentList absorbs.
	 */
	private static String getContentByNodeName(Element el, String nodeName)
	{
		return el.getElementsByTagName(nodeName).item(0).getTextContent();	
	}
	
	/**
	 * Value of an attribute on the first descendant with the given tag; throws when no such tag
	 * exists.
	 */
	private static String getValueOfProperty(Element el, String nodeName, String attrName)
	{
		return ((Element) el.getElementsByTagName(nodeName).item(0)).getAttribute(attrName);
	}
}
