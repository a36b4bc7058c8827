/*
 * Converts between XML and VideoInfo objects in two layouts. Clip lists are read from element text
 * by PopulateITunes. Playlist entries are written by createXmlElement and read back by
 * getVideoInfo, with each field as a child element named after it that carries a value attribute.
 * Clip lists come from a file in the app folder, and getSongList falls back to a bundled resource.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VideoListParser
{
	public static Vector<VideoInfo> getSongList(String filePath)
	{
		String content = FileUtils.readFileAsString(AppConstants.FOLDER_APP,
				filePath);
		if (AppUtils.isNullOrEmpty(content))
		{
			content = FileUtils.readResourceAsString(filePath);
		}

		return getSongListByContent(content);
	}

	/**
	 * Unlike getSongList there is no resource fallback: an empty file read gives an empty list.
	 */
	public static Vector<VideoInfo> getSongListInStorage(String filePath)
	{
		Vector<VideoInfo> list = new Vector<VideoInfo>();
		String content = FileUtils.readFileAsString(AppConstants.FOLDER_APP,
				filePath);

		if (!AppUtils.isNullOrEmpty(content))
		{
			list = getSongListByContent(content);
		}

		return list;
	}

	public static Vector<VideoInfo> getSongListByContent(String content)
	{
		Vector<VideoInfo> list = new Vector<VideoInfo>();

		try
		{

			Document doc = XmlUtils.parseDocument(content);

			if (doc != null)
			{
				// Only the first Clips element is read. Its direct element children are the songs,
				// and a Clip nested inside one becomes that song's lyrics variant, flagged
				// isLyricsSong.
				NodeList songsNodeList = doc.getElementsByTagName("Clips");

				if (songsNodeList.getLength() > 0)
				{
					Element songList = (Element) songsNodeList.item(0);
					NodeList nodeList = songList.getChildNodes();

					for (int i = 0; i < nodeList.getLength(); i++)
					{
						if (nodeList.item(i) instanceof Element)
						{

							VideoInfo songInfo = PopulateITunes((Element) nodeList
									.item(i));
							// A clip that lacks an element is skipped.
							if (songInfo == null)
								continue;
							Element element = (Element) nodeList.item(i);
							NodeList clipItem = element
									.getElementsByTagName("Clip");
							if (clipItem.getLength() > 0)
							{
								songInfo.VideoInfoLyrics = PopulateITunes((Element) clipItem
										.item(0));
								if (songInfo.VideoInfoLyrics != null)
									songInfo.VideoInfoLyrics.isLyricsSong = true;
							}

							list.add(songInfo);
						}
					}
				}

			}
		} catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
		}
		return list;
	}

	/**
	 * Reads each field from the text of the first descendant element with that tag. A missing tag
	 * throws inside getContentByNodeName and turns the whole song into null. Because the search
	 * covers all descendants, a nested Clip can supply a tag the outer element lacks.
	 */
	public static VideoInfo PopulateITunes(Element songEle)
	{
		VideoInfo song = null;
		try
		{

			String Id = getContentByNodeName(songEle, "Id");
			song = new VideoInfo();
			song.category = getContentByNodeName(songEle, "Category");
			song.youtubeTitle = getContentByNodeName(songEle, "YoutubeTitle");
			song.title = getContentByNodeName(songEle, "Title");
			song.thumbnailUrl = getContentByNodeName(songEle, "ThumbnailUrl");
			song.id = Rc4Crypto.Decrypt(Id);
			song.genre = getContentByNodeName(songEle, "Genre");
			song.artist = getContentByNodeName(songEle, "Artist");
			song.authorName = getContentByNodeName(songEle, "Author");
			song.authorId = getContentByNodeName(songEle, "AuthorId");
			// Every occurrence of the raw Id text in the thumbnail URL is replaced by the
			// decrypted id; a raw "A" that decrypts to "B" turns ".../A/0.jpg" into ".../B/0.jpg".
			song.thumbnailUrl = song.thumbnailUrl.replace(Id, song.id);
		} catch (Throwable e)
		{
			AppUtils.showDebugTrace(e);
			song = null;
		}
		return song;
	}

	/**
	 * Fills VideoInfo fields by reflection from the value attribute of the first descendant
	 * element named after each field, the layout createXmlElement writes. Fields with no such
	 * element keep their defaults, and any conversion or access failure makes the result null.
	 */
	public static VideoInfo getVideoInfo(Element element)
	{
		VideoInfo song = new VideoInfo();
		Class entityType = song.getClass();
		try
		{
			Field[] properties = entityType.getDeclaredFields();
			for (Field field : properties)
			{
				String fieldName = field.getName();
				if (fieldName.equals("UrlDownload") || fieldName.equals("$change") || fieldName.equals("VideoInfoLyrics"))
				{
					continue;
				}
				field.setAccessible(true);

				NodeList nodes = element.getElementsByTagName(fieldName);
				if (nodes.getLength() > 0)
				{
					Element subElement = (Element) nodes.item(0);
					field.set(song,
							AppUtils.toObject(field.getType(),
									subElement.getAttribute("value")));
				}
			}
		} catch (Exception ex)
		{
			AppUtils.showDebugTrace(ex);
			song = null;
		}
		return song;
	}

	/**
	 * Builds a Video element with a VideoId attribute and one child per declared VideoInfo field
	 * holding that field's toString value, or "" for null. isOffline is taken from the parameter,
	 * not from the song. Returns null if reflection fails.
	 */
	public static Element createXmlElement(VideoInfo song, Document doc,
			boolean isOffline)
	{

		Class entityType = song.getClass();
		Element clipElement = null;
		try
		{
			clipElement = doc.createElement("Video");
			clipElement.setAttribute("VideoId", song.id);

			Field[] properties = entityType.getDeclaredFields();
			for (Field field : properties)
			{
				String propName = field.getName();
				if (propName.equals("urlDownload") || propName.equals("$change"))
				{
					continue;
				} else if (propName.equals("isOffline"))
				{
					Element subNode = doc.createElement(propName);
					subNode.setAttribute("value", String.valueOf(isOffline));
					clipElement.appendChild(subNode);
				} else
				{
					String val = (field.get(song) == null) ? "" : field
							.get(song).toString();
					Element subNode = doc.createElement(propName);
					subNode.setAttribute("value", val);
					clipElement.appendChild(subNode);
				}
			}
		} catch (Exception ex)
		{
			AppUtils.showDebugTrace(ex);
			clipElement = null;
		}

		return clipElement;

	}

	private static String getContentByNodeName(Element songEle, String tagName)
	{
		NodeList nodeList = songEle.getElementsByTagName(tagName);
		Element nameElement = (Element) nodeList.item(0);
		return nameElement.getTextContent();
	}
}
