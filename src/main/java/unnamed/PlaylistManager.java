/*
 * Keeps the user's playlists in play_lists.xml in the app folder: a Root element holding Playlist
 * elements with Id, Name and Type attributes, each holding Video elements for its songs. Every
 * public method reads and parses the whole file, then queries or edits the DOM. Edits serialise
 * the whole document back over the file, so no state is kept between calls. Playlists are matched
 * by their Id attribute, and when several share an Id the last one in document order is used.
 * Every method that reads the file deletes it when parsing fails, which drops all playlists.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.AppConstants.StorageMode;

public class PlaylistManager
{

	/**
	 * Creates or updates the playlist with info.id and writes the file. Returns false if building,
	 * parsing or saving fails, true otherwise. Type is stored as the StorageMode ordinal (the
	 * enum's second constant is written as "1"), so reordering the enum constants changes how
	 * stored files are read.
	 */
	public static boolean savePlaylistInfo(PlaylistInfo info)
	{
		Document doc = null;
		// On the first save a new Root document holding just this playlist is built, and the
		// shared write below creates the file.
		if (!FileUtils.isFileExist(AppConstants.FOLDER_APP,
				"play_lists.xml"))
		{
			// Create new xml file then add info into it
			try
			{
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				doc = docBuilder.newDocument();
				Element root = doc.createElement("Root");
				Element playlistElement = doc.createElement("Playlist");
				playlistElement.setAttribute("Id", info.id);
				playlistElement.setAttribute("Name", info.name);
				playlistElement.setAttribute("Type",
						Integer.toString(info.type.ordinal()));

				root.appendChild(playlistElement);
				doc.appendChild(root);
			} catch (Throwable ex)
			{
				AppUtils.showDebugTrace(ex);
				return false;
			}
		} else
		{
			// Edit from playlist xml file to add this info
			String content = FileUtils.readFileAsString(
					AppConstants.FOLDER_APP, "play_lists.xml");
			try
			{
				doc = XmlUtils.parseDocument(content);
			} catch (Throwable ex)
			{
				// delete file for readFile error
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						"play_lists.xml");
				AppUtils.showDebugTrace(ex);
				return false;
			}
			Element playlistsElement = doc.getDocumentElement();
			NodeList playlists = playlistsElement
					.getElementsByTagName("Playlist");

			// There is no break, so with Ids "a","b","a" and info.id "a" the third element is the
			// one updated.
			Element node = null;
			for (int i = 0; i < playlists.getLength(); i++)
			{
				Element element = (Element) playlists.item(i);
				if (element.getAttribute("Id").equals(info.id))
				{
					node = element;
				}
			}
			// A known Id keeps its Video children; only Name and Type are overwritten.
			if (node != null)
			{
				node.setAttribute("Name", info.name);
				node.setAttribute("Type", Integer.toString(info.type.ordinal()));
			} else
			{
				// An unknown Id is appended under the root as a new playlist with no songs.
				Element newNode = doc.createElement("Playlist");
				newNode.setAttribute("Id", info.id);
				newNode.setAttribute("Name", info.name);
				newNode.setAttribute("Type",
						Integer.toString(info.type.ordinal()));
				doc.getDocumentElement().appendChild(newNode);
			}
		}
		if (doc == null)
		{
			return false;
		}
		// Serialising or writing failures are logged, the edited document is discarded and false
		// is returned.
		try
		{
			byte[] buffer = AppUtils.serializeDocument(doc).getBytes();
			FileUtils.saveFile(buffer, AppConstants.FOLDER_APP,
					"play_lists.xml");
		} catch (Throwable ex)
		{
			AppUtils.showDebugTrace(ex);
			return false;
		}
		return true;
	}

	/**
	 * Builds a PlaylistInfo for each Playlist element, including its songs. imageUrl, songCount
	 * and firstSongId come from the first song and stay unset for an empty playlist. A missing
	 * file gives an empty Vector.
	 */
	public static Vector<PlaylistInfo> getAllPlaylists()
	{
		Vector<PlaylistInfo> playlists = new Vector<PlaylistInfo>();
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP,
				"play_lists.xml"))
		{
			try
			{
				String content = FileUtils.readFileAsString(
						AppConstants.FOLDER_APP,
						"play_lists.xml");
				Document doc = XmlUtils.parseDocument(content);
				Element playlistsElement = doc.getDocumentElement();
				NodeList playlistsNodeList = playlistsElement
						.getElementsByTagName("Playlist");

				for (int i = 0; i < playlistsNodeList.getLength(); i++)
				{
					Element element = (Element) playlistsNodeList.item(i);
					PlaylistInfo info = new PlaylistInfo();
					info.id = element.getAttribute("Id");
					info.name = element.getAttribute("Name");
					// A Type that is not a number, or is outside 0 to values().length-1, throws
					// and lands in the catch below.
					info.type = AppConstants.StorageMode.values()[Integer
							.parseInt(element.getAttribute("Type"))];

					Vector<VideoInfo> songlist = getSongsByPlaylistElement(element);
					if (songlist.size() > 0)
					{
						info.imageUrl = songlist.elementAt(0).thumbnailUrl;
						info.songCount = songlist.size();
						info.firstSongId = songlist.elementAt(0).id;
					}
					info.songList = songlist;
					playlists.add(info);
				}
			} catch (Throwable ex)
			{
				// Any failure deletes the file but still returns the playlists built before it, so
				// callers may receive a partial list.
				AppUtils.showDebugTrace(ex);
				// the file could not be read, so drop it
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						"play_lists.xml");
			}
		}

		return playlists;
	}

	/**
	 * Returns the songs of the playlist with this Id, or an empty Vector when the file is absent
	 * or no playlist has this Id. A parse failure also deletes the file.
	 */
	public static Vector<VideoInfo> getSongsInPlaylist(String playlistId)
	{
		Vector<VideoInfo> songs = new Vector<VideoInfo>();
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP,
				"play_lists.xml"))
		{
			try
			{
				String content = FileUtils.readFileAsString(
						AppConstants.FOLDER_APP,
						"play_lists.xml");
				Document doc = XmlUtils.parseDocument(content);
				Element playlistsElement = doc.getDocumentElement();
				NodeList playlistsNodeList = playlistsElement
						.getElementsByTagName("Playlist");

				Element selectedPlaylist = null;
				for (int i = 0; i < playlistsNodeList.getLength(); i++)
				{
					Element element = (Element) playlistsNodeList.item(i);
					if (element.getAttribute("Id").equals(playlistId))
					{
						selectedPlaylist = element;
					}
				}

				if (selectedPlaylist != null)
				{
					songs = getSongsByPlaylistElement(selectedPlaylist);
				}
			} catch (Throwable ex)
			{
				AppUtils.showDebugTrace(ex);
				// the file could not be read, so drop it
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						"play_lists.xml");
			}
		}

		return songs;
	}

	/**
	 * Collects the Video elements under the playlist at any depth, in document order. Any element
	 * for which getVideoInfo returns null is skipped.
	 */
	private static Vector<VideoInfo> getSongsByPlaylistElement(
			Element playlistElement)
	{
		Vector<VideoInfo> songs = new Vector<VideoInfo>();
		NodeList clipNodeList = playlistElement
				.getElementsByTagName("Video");

		for (int j = 0; j < clipNodeList.getLength(); j++)
		{
			Element clipElement = (Element) clipNodeList.item(j);
			VideoInfo videoInfo = VideoListParser.getVideoInfo(clipElement);
			if (videoInfo != null)
			{
				songs.add(videoInfo);
			}
		}
		return songs;
	}

	/**
	 * Filters the full list by StorageMode. It re-reads the file through getAllPlaylists, so it
	 * inherits that method's delete-on-failure behaviour.
	 */
	public static Vector<PlaylistInfo> getAllPlaylists(StorageMode type)
	{
		Vector<PlaylistInfo> playlists = new Vector<PlaylistInfo>();
		Vector<PlaylistInfo> allPlaylist = PlaylistManager.getAllPlaylists();
		PlaylistInfo playlistInfo;
		for (int i = 0; i < allPlaylist.size(); i++)
		{
			playlistInfo = allPlaylist.elementAt(i);
			if (playlistInfo.type == type)
			{
				playlists.add(playlistInfo);
			}
		}

		return playlists;
	}

	/**
	 * Appends the song to the playlist with this Id. Returns true when the song was saved or was
	 * already present, and false when the file or playlist is missing or parsing or saving fails.
	 */
	public static boolean addSongToPlaylist(VideoInfo song, String playlistId)
	{
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP,
				"play_lists.xml"))
		{
			String content = FileUtils.readFileAsString(
					AppConstants.FOLDER_APP, "play_lists.xml");
			Document doc;
			try
			{
				doc = XmlUtils.parseDocument(content);
			} catch (Throwable ex)
			{
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						"play_lists.xml");
				AppUtils.showDebugTrace(ex);
				return false;
			}
			Element playlistsElement = doc.getDocumentElement();
			NodeList playlistsNodeList = playlistsElement
					.getElementsByTagName("Playlist");
			Element selectedPlaylist = null;

			for (int i = 0; i < playlistsNodeList.getLength(); i++)
			{
				Element element = (Element) playlistsNodeList.item(i);
				if (element.getAttribute("Id").equals(playlistId))
				{
					selectedPlaylist = element;
				}
			}

			if (selectedPlaylist != null)
			{
				NodeList videoNodeList = selectedPlaylist
						.getElementsByTagName("Video");

				// Song already in the playlist
				for (int j = 0; j < videoNodeList.getLength(); j++)
				{
					Element videoElement = (Element) videoNodeList.item(j);
					// Duplicates are detected by the VideoId attribute that createXmlElement
					// writes, compared with song.id; a match returns without rewriting the file.
					String id = videoElement.getAttribute("VideoId");
					if (id.equals(song.id))
					{
						return true;
					}
				}

				// Passing false stores the isOffline sub-element as "false", whatever the song's
				// own field holds.
				Element videoElement = VideoListParser.createXmlElement(song,
						doc, false);
				selectedPlaylist.appendChild(videoElement);
				try
				{
					byte[] buffer = AppUtils.serializeDocument(doc).getBytes();
					FileUtils.saveFile(buffer, AppConstants.FOLDER_APP,
							"play_lists.xml");
				} catch (Throwable ex)
				{
					AppUtils.showDebugTrace(ex);
					return false;
				}
				return true;
			}
		}
		// No playlist file, or no playlist with this Id: nothing was saved.
		return false;

	}

	/**
	 * Removes each Video whose VideoId matches from the chosen playlist. The result is also true
	 * when the file or playlist is missing, so true does not mean a song was removed. The file is
	 * rewritten whenever the playlist exists, even with no match.
	 */
	public static boolean removeSongInPlaylist(String songId,
			String playlistId)
	{
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP,
				"play_lists.xml"))
		{
			String content = FileUtils.readFileAsString(
					AppConstants.FOLDER_APP, "play_lists.xml");
			Document doc;
			try
			{
				doc = XmlUtils.parseDocument(content);
			} catch (Throwable ex)
			{
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						"play_lists.xml");
				AppUtils.showDebugTrace(ex);
				return false;
			}
			Element playlistsElement = doc.getDocumentElement();
			NodeList playlistsNodeList = playlistsElement
					.getElementsByTagName("Playlist");
			Element selectedPlaylist = null;

			for (int i = 0; i < playlistsNodeList.getLength(); i++)
			{
				Element element = (Element) playlistsNodeList.item(i);
				if (element.getAttribute("Id").equals(playlistId))
				{
					selectedPlaylist = element;
				}
			}

			if (selectedPlaylist != null)
			{
				NodeList videoNodeList = selectedPlaylist
						.getElementsByTagName("Video");

				for (int j = 0; j < videoNodeList.getLength(); j++)
				{
					Element videoElement = (Element) videoNodeList.item(j);
					String id = videoElement.getAttribute("VideoId");
					if (id.equals(songId))
					{
						selectedPlaylist.removeChild(videoElement);
					}
				}

				try
				{
					byte[] buffer = AppUtils.serializeDocument(doc).getBytes();
					FileUtils.saveFile(buffer, AppConstants.FOLDER_APP,
							"play_lists.xml");
				} catch (Throwable ex)
				{
					AppUtils.showDebugTrace(ex);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Removes the Playlist elements with this Id together with their songs. Unlike the other
	 * editors, serialising and saving errors reach the caller instead of being logged. Returns
	 * false only when parsing fails, and true when the file is absent or no playlist matched.
	 */
	public static boolean removePlaylist(String playlistId)
			throws IOException, TransformerFactoryConfigurationError,
			TransformerException
	{
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP,
				"play_lists.xml"))
		{
			String content = FileUtils.readFileAsString(
					AppConstants.FOLDER_APP, "play_lists.xml");
			Document doc;
			try
			{
				doc = XmlUtils.parseDocument(content);
			} catch (Throwable ex)
			{
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						"play_lists.xml");
				AppUtils.showDebugTrace(ex);
				return false;
			}

			Element playlistsElement = doc.getDocumentElement();
			NodeList playlistsNodeList = playlistsElement
					.getElementsByTagName("Playlist");
			boolean isRemoved = false;

			for (int i = 0; i < playlistsNodeList.getLength(); i++)
			{
				Element element = (Element) playlistsNodeList.item(i);
				if (element.getAttribute("Id").equals(playlistId))
				{
					// removeChild on the root relies on Playlist elements being direct children of
					// it, which is how savePlaylistInfo writes them.
					doc.getDocumentElement().removeChild(element);
					isRemoved = true;
				}
			}

			// The file is rewritten only when a playlist was actually removed.
			if (isRemoved)
			{
				byte[] buffer = AppUtils.serializeDocument(doc).getBytes();
				FileUtils.saveFile(buffer, AppConstants.FOLDER_APP,
						"play_lists.xml");
			}
		}
		return true;

	}

	/**
	 * Removes the song from every playlist whose Type is Offline and leaves other playlists
	 * untouched. The document is saved whenever it parsed, even with no match.
	 */
	public static boolean removeSongInOfflinePlaylist(String songId)
	{
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP,
				"play_lists.xml"))
		{
			String content = FileUtils.readFileAsString(
					AppConstants.FOLDER_APP, "play_lists.xml");
			Document doc;
			try
			{
				doc = XmlUtils.parseDocument(content);
			} catch (Throwable ex)
			{
				FileUtils.removeFile(AppConstants.FOLDER_APP,
						"play_lists.xml");
				AppUtils.showDebugTrace(ex);
				return false;
			}
			Element playlistsElement = doc.getDocumentElement();
			NodeList playlistsNodeList = playlistsElement
					.getElementsByTagName("Playlist");

			for (int i = 0; i < playlistsNodeList.getLength(); i++)
			{
				Element element = (Element) playlistsNodeList.item(i);
				// This parse is outside any try, so a Type attribute that is not a valid ordinal
				// throws out of the method instead of returning false.
				StorageMode type = AppConstants.StorageMode.values()[Integer
						.parseInt(element.getAttribute("Type"))];

				// Only check in offline playlist
				if (type == StorageMode.Offline)
				{
					// Songs are stored as Video elements with a VideoId, as createXmlElement writes
					// them.
					NodeList songNodeList = element
							.getElementsByTagName("Video");
					for (int j = 0; j < songNodeList.getLength(); j++)
					{
						Element songElement = (Element) songNodeList.item(j);
						String id = songElement.getAttribute("VideoId");
						if (id.equals(songId))
						{
							element.removeChild(songElement);
						}
					}
				}

			}
			try
			{
				byte[] buffer = AppUtils.serializeDocument(doc).getBytes();
				FileUtils.saveFile(buffer, AppConstants.FOLDER_APP,
						"play_lists.xml");
			} catch (Throwable ex)
			{
				AppUtils.showDebugTrace(ex);
				return false;
			}
		}
		return true;
	}

}
