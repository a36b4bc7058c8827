/*
 * Keeps a most-recent-first play history of videos in history.xml in the app folder, as Video
 * elements under a Root element. saveSongToHistory parses the file, drops earlier entries for the
 * same VideoId, trims old entries, prepends the new one and rewrites the whole file. getHistory
 * reads entries back in file order, so newest first, and clearHistory deletes the file. Each
 * method only traces failures and does not rethrow.
 */
package unnamed;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HistoryStore {
    public static void saveSongToHistory(VideoInfo videoInfo) {
        try {
            Document document;
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "history.xml")) {
                document = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "history.xml"));
                NodeList videoNodes = document.getDocumentElement().getElementsByTagName("Video");
                // Removes Video elements whose VideoId matches, so a replayed song ends up only at
                // the front instead of being listed twice.
                int i = 0;
                boolean isInHistory = false;
                while (i < videoNodes.getLength()) {
                    Element elt = (Element) videoNodes.item(i);
                    if (elt.getAttribute("VideoId").equals(videoInfo.id)) {
                        document.getDocumentElement().removeChild(elt);
                        isInHistory = true;
                    }
                    i++;
                }
                // keep at most 99 older entries when the song is new
                if (!isInHistory) {
                    // Trims from the end of the list so lower indices stay valid; e.g. with 120
                    // entries, indices 119 down to 99 are removed, leaving 99, and the new entry
                    // makes 100.
                    for (i = videoNodes.getLength() - 1; i >= 99; i--) {
                        document.getDocumentElement().removeChild(videoNodes.item(i));
                    }
                }
                // Queried again after the removals; inserting before the first remaining Video
                // puts the new entry first, and with none left it is appended to the root.
                NodeList remainingVideoNodes = document.getDocumentElement().getElementsByTagName("Video");
                if (remainingVideoNodes.getLength() > 0) {
                    document.getDocumentElement().insertBefore(VideoListParser.createXmlElement(videoInfo, document, false), remainingVideoNodes.item(0));
                } else {
                    document.getDocumentElement().appendChild(VideoListParser.createXmlElement(videoInfo, document, false));
                }
                // The whole document is serialized and overwrites the file.
                FileUtils.saveFile(AppUtils.serializeDocument(document).getBytes(), AppConstants.FOLDER_APP, "history.xml");
                return;
            }
            // No file yet, so a new Root holding only this entry is built and saved.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element rootElement = document.createElement("Root");
            rootElement.appendChild(VideoListParser.createXmlElement(videoInfo, document, false));
            document.appendChild(rootElement);
            FileUtils.saveFile(AppUtils.serializeDocument(document).getBytes(), AppConstants.FOLDER_APP, "history.xml");
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
    }

    public static Vector<VideoInfo> getHistory() {
        Vector<VideoInfo> history = new Vector();
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "history.xml")) {
                // Entries for which getVideoInfo returns null are skipped; a missing file gives an
                // empty list.
                NodeList videoNodes = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "history.xml")).getElementsByTagName("Video");
                for (int i = 0; i < videoNodes.getLength(); i++) {
                    VideoInfo videoInfo = VideoListParser.getVideoInfo((Element) videoNodes.item(i));
                    if (videoInfo != null) {
                        history.add(videoInfo);
                    }
                }
            }
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
        return history;
    }

    public static void clearHistory() {
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "history.xml")) {
                // After removal, getHistory returns an empty list until the next save.
                FileUtils.removeFile(AppConstants.FOLDER_APP, "history.xml");
            }
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
    }
}
