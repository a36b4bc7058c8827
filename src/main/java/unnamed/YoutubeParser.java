package unnamed;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YoutubeParser
{
	public static Vector<VideoInfo> getAvailableVideos(Vector<VideoInfo> lstVideo)
	{
		Vector<VideoInfo> vTmp = new Vector<VideoInfo>();
		for (VideoInfo v : lstVideo)
		{
			if (!v.isDeleted)
			{
				vTmp.add(v);
			}
		}
		return vTmp;		
	}
	
	public static Vector<CommentInfo> getCommentList(Document doc)
	{
		Vector<CommentInfo> lstObject = new Vector<CommentInfo>();
		NodeList entries = doc.getElementsByTagName("entry");
		if (entries.getLength() > 0)
		{
			CommentInfo obj;
			for (int i = 0; i < entries.getLength(); i++)
			{
				try
				{
					Element e = (Element) entries.item(i);
					
					obj = new CommentInfo();
					obj.userName = getContentByNodeName((Element) e.getElementsByTagName("author").item(0), "name");
					obj.title = getContentByNodeName(e, "title");
					obj.content = getContentByNodeName(e, "content");
					obj.modifiedDate = AppUtils.getDisplayDate(getContentByNodeName(e, "published"));
					lstObject.add(obj);
				}
				catch (Throwable e1)
				{
					AppUtils.showDebugTrace(e1);
				}
			}
		}
		
		return lstObject;
	}
	
	public static KeyValuePair<String, Vector<VideoInfo>> getVideos(String content)
	{
		Vector<VideoInfo> lstObject = new Vector<VideoInfo>();
		String nextPageToken = "";
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.id = objItem.getJSONObject("id").getString("videoId");
				
				if (videoInfo != null)
				{
					lstObject.add(videoInfo);
				}
			}
			
			if (obj.has("nextPageToken"))
			{
				nextPageToken = obj.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<VideoInfo>>(nextPageToken, lstObject);
	}
	
	// for playlist item
	public static KeyValuePair<String, Vector<VideoInfo>> getVideosInPlaylist(String content)
	{
		Vector<VideoInfo> lstObject = new Vector<VideoInfo>();
		String nextPageToken = "";
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.id = objItem.getJSONObject("contentDetails").getString("videoId");
				if (videoInfo != null)
				{
					lstObject.add(videoInfo);
				}
			}
			
			if (obj.has("nextPageToken"))
			{
				nextPageToken = obj.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<VideoInfo>>(nextPageToken, lstObject);
	}
	
	public static KeyValuePair<String, Vector<PlaylistInfo2>> getPlaylists(String content)
	{
		Vector<PlaylistInfo2> lstObject = new Vector<PlaylistInfo2>();
		String nextPageToken = "";
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				PlaylistInfo2 playlistInfo = PopulatePlaylist(objItem);
				
				if (playlistInfo != null)
				{
					lstObject.add(playlistInfo);
				}
			}
			
			if (obj.has("nextPageToken"))
			{
				nextPageToken = obj.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<PlaylistInfo2>>(nextPageToken, lstObject);
	}
	
	public static KeyValuePair<String, Vector<ChannelInfo>> getChannels(String content)
	{
		Vector<ChannelInfo> lstObject = new Vector<ChannelInfo>();
		String nextPageToken = "";
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				ChannelInfo channelInfo = PopulateChannel(objItem);
				
				if (channelInfo != null)
				{
					lstObject.add(channelInfo);
				}
			}
			
			if (obj.has("nextPageToken"))
			{
				nextPageToken = obj.getString("nextPageToken");
			}			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return new KeyValuePair<String, Vector<ChannelInfo>>(nextPageToken, lstObject);
	}
	
	public static void populateVideosInfo(Vector<VideoInfo> lstVideo, String content)
	{
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");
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
			JSONObject objTmp = objItem.getJSONObject("snippet");
			video.youtubeTitle = objTmp.getString("title");
			video.authorId = objTmp.getString("channelId");
			video.authorName = objTmp.getString("channelTitle");
			if (isFull)
			{
				video.description = objTmp.getString("description");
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
	
	public static Vector<VideoInfo> getVideoList(String content, boolean isFull)
	{
		Vector<VideoInfo> lstObject = new Vector<VideoInfo>();
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");	
			for (int i = 0; i < arrayItems.length(); i++)
			{
				JSONObject objItem = (JSONObject) arrayItems.get(i);
				VideoInfo video = new VideoInfo();
				if (populateVideoItem(video, objItem, isFull))
				{
					lstObject.add(video);
				}
			}
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return lstObject;
	}

	public static void populatePlaylistsInfo(Vector<PlaylistInfo2> lstPlaylist, String content)
	{
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");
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
	
	public static void populateChannelsInfo(Vector<ChannelInfo> lstChannel, String content)
	{
		try
		{
			JSONObject obj = new JSONObject(content);		
			JSONArray arrayItems = obj.getJSONArray("items");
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
	
	public static PlaylistInfo2 PopulatePlaylist(JSONObject objItem)
	{
		PlaylistInfo2 obj = new PlaylistInfo2();
		try
		{
			JSONObject snippet = objItem.getJSONObject("snippet");
			obj.title = snippet.getString("title");
			obj.id = objItem.getJSONObject("id").getString("playlistId");
			obj.thumbUrl = "";
			if (snippet.getJSONObject("thumbnails").has("medium"))
			{
				obj.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
			}
			else if (snippet.getJSONObject("thumbnails").has("small"))
			{
				obj.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("small").getString("url");
			}
			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return obj;
	}
	
	public static ChannelInfo PopulateChannel(JSONObject objItem)
	{
		ChannelInfo obj = new ChannelInfo();
		try
		{
			JSONObject snippet = objItem.getJSONObject("snippet");
			obj.title = snippet.getString("title");
			obj.id = objItem.getJSONObject("id").getString("channelId");
			obj.thumbUrl = "";
			if (snippet.getJSONObject("thumbnails").has("medium"))
			{
				obj.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
			}
			else if (snippet.getJSONObject("thumbnails").has("small"))
			{
				obj.thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("small").getString("url");
			}
			
		}
		catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return obj;
	}
	
	private static String getContentByNodeName(Element el, String nodeName)
	{
		return el.getElementsByTagName(nodeName).item(0).getTextContent();	
	}
	
	private static String getValueOfProperty(Element el, String nodeName, String attrName)
	{
		return ((Element) el.getElementsByTagName(nodeName).item(0)).getAttribute(attrName);
	}
}
