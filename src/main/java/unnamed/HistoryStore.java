package unnamed;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HistoryStore {
    /**
     * Moves the song to the front of history.xml. When the file does not exist yet, it is created
     * with this single entry. Failures are only traced.
     */
    public static void saveSongToHistory(VideoInfo videoInfo) {
        try {
            Document parseDocument;
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "history.xml")) {
                parseDocument = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "history.xml"));
                NodeList elementsByTagName = parseDocument.getDocumentElement().getElementsByTagName("Video");
                int i = 0;
                boolean z = false;
                while (i < elementsByTagName.getLength()) {
                    Element elt = (Element) elementsByTagName.item(i);
                    if (elt.getAttribute("VideoId").equals(videoInfo.id)) {
                        parseDocument.getDocumentElement().removeChild(elt);
                        z = true;
                    }
                    i++;
                }
                // keep at most 99 older entries when the song is new
                if (!z) {
                    // Walks from the end so earlier indices stay valid. With 120 stored entries it
                    // removes indices 119 down to 99, leaving 99 plus the new one, 100.
                    for (i = elementsByTagName.getLength() - 1; i >= 99; i--) {
                        parseDocument.getDocumentElement().removeChild(elementsByTagName.item(i));
                    }
                }
                // The new entry goes before the first remaining Video, so the list reads newest
                // first.
                NodeList elementsByTagName2 = parseDocument.getDocumentElement().getElementsByTagName("Video");
                if (elementsByTagName2.getLength() > 0) {
                    parseDocument.getDocumentElement().insertBefore(VideoListParser.createXmlElement(videoInfo, parseDocument, false), elementsByTagName2.item(0));
                } else {
                    parseDocument.getDocumentElement().appendChild(VideoListParser.createXmlElement(videoInfo, parseDocument, false));
                }
                FileUtils.saveFile(AppUtils.serializeDocument(parseDocument).getBytes(), AppConstants.FOLDER_APP, "history.xml");
                return;
            }
            parseDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element createElement = parseDocument.createElement("Root");
            createElement.appendChild(VideoListParser.createXmlElement(videoInfo, parseDocument, false));
            parseDocument.appendChild(createElement);
            FileUtils.saveFile(AppUtils.serializeDocument(parseDocument).getBytes(), AppConstants.FOLDER_APP, "history.xml");
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
    }

    /**
     * Never returns null: a missing or unreadable file gives an empty vector, and entries that
     * getVideoInfo rejects are skipped.
     */
    public static Vector<VideoInfo> getHistory() {
        Vector<VideoInfo> vector = new Vector();
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "history.xml")) {
                NodeList elementsByTagName = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "history.xml")).getElementsByTagName("Video");
                for (int i = 0; i < elementsByTagName.getLength(); i++) {
                    VideoInfo videoInfo = VideoListParser.getVideoInfo((Element) elementsByTagName.item(i));
                    if (videoInfo != null) {
                        vector.add(videoInfo);
                    }
                }
            }
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
        return vector;
    }

    public static void clearHistory() {
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "history.xml")) {
                FileUtils.removeFile(AppConstants.FOLDER_APP, "history.xml");
            }
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
    }
}
