/*
 * Keeps a most-recent-first list of offline songs in download.xml in the app folder, using the
 * same Video-under-Root layout as the history file but with a larger cap. addSongToOffline parses
 * the file, removes earlier entries with the same VideoId, trims old ones, prepends the new
 * element and rewrites the file, creating it on first use. getListOffline reads the entries back
 * in file order, so newest first.
 */
package unnamed;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OfflineStore {
    public static void addSongToOffline(VideoInfo videoInfo) {
        try {
            Document document;
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "download.xml")) {
                document = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "download.xml"));
                NodeList videoNodes = document.getDocumentElement().getElementsByTagName("Video");
                int length = videoNodes.getLength();
                boolean isStored = false;
                // Removes stored elements with the same VideoId, so re-adding a song moves it to
                // the front rather than duplicating it.
                for (int i = 0; i < length; i++) {
                    Element elt = (Element) videoNodes.item(i);
                    if (elt.getAttribute("VideoId").equals(videoInfo.id)) {
                        document.getDocumentElement().removeChild(elt);
                        isStored = true;
                    }
                }
                // keep at most 499 older entries when the song is new
                if (!isStored) {
                    // The length variable is reused as a countdown index; e.g. with 510 entries,
                    // indices 509 down to 499 are removed, leaving 499 plus the new one, 500 in
                    // all.
                    for (length = videoNodes.getLength() - 1; length >= 499; length--) {
                        document.getDocumentElement().removeChild(videoNodes.item(length));
                    }
                }
                // A fresh query after removals; inserting before the first remaining Video keeps
                // the newest entry first.
                NodeList remainingVideoNodes = document.getDocumentElement().getElementsByTagName("Video");
                if (remainingVideoNodes.getLength() > 0) {
                    document.getDocumentElement().insertBefore(VideoListParser.createXmlElement(videoInfo, document, true), remainingVideoNodes.item(0));
                } else {
                    document.getDocumentElement().appendChild(VideoListParser.createXmlElement(videoInfo, document, true));
                }
                FileUtils.saveFile(AppUtils.serializeDocument(document).getBytes(), AppConstants.FOLDER_APP, "download.xml");
                return;
            }
            // First save: a new Root holding just this entry becomes the file.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element rootElement = document.createElement("Root");
            rootElement.appendChild(VideoListParser.createXmlElement(videoInfo, document, true));
            document.appendChild(rootElement);
            FileUtils.saveFile(AppUtils.serializeDocument(document).getBytes(), AppConstants.FOLDER_APP, "download.xml");
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
    }

    public static Vector<VideoInfo> getListOffline() {
        Vector<VideoInfo> offlineSongs = new Vector();
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "download.xml")) {
                NodeList videoNodes = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "download.xml")).getElementsByTagName("Video");
                int length = videoNodes.getLength();
                for (int i = 0; i < length; i++) {
                    // Entries for which getVideoInfo returns null are skipped.
                    VideoInfo videoInfo = VideoListParser.getVideoInfo((Element) videoNodes.item(i));
                    if (videoInfo != null) {
                        offlineSongs.add(videoInfo);
                    }
                }
            }
        } catch (Throwable th) {
        }
        // A missing file gives an empty list; a failure returns whatever was collected before it,
        // with no trace.
        return offlineSongs;
    }
}
