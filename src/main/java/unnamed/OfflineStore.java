package unnamed;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OfflineStore {
    /**
     * Same scheme as the history store, but for download.xml with room for 500 entries. The song
     * is moved to the front, or added there when new.
     */
    public static void addSongToOffline(VideoInfo videoInfo) {
        try {
            Document parseDocument;
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "download.xml")) {
                parseDocument = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "download.xml"));
                NodeList elementsByTagName = parseDocument.getDocumentElement().getElementsByTagName("Video");
                int length = elementsByTagName.getLength();
                boolean z = false;
                for (int i = 0; i < length; i++) {
                    Element elt = (Element) elementsByTagName.item(i);
                    if (elt.getAttribute("VideoId").equals(videoInfo.id)) {
                        parseDocument.getDocumentElement().removeChild(elt);
                        z = true;
                    }
                }
                // keep at most 499 older entries when the song is new
                if (!z) {
                    // Indices 499 and above are dropped from the end. With 510 entries that
                    // removes 11, leaving 499 plus the new one, 500.
                    for (length = elementsByTagName.getLength() - 1; length >= 499; length--) {
                        parseDocument.getDocumentElement().removeChild(elementsByTagName.item(length));
                    }
                }
                NodeList elementsByTagName2 = parseDocument.getDocumentElement().getElementsByTagName("Video");
                if (elementsByTagName2.getLength() > 0) {
                    parseDocument.getDocumentElement().insertBefore(VideoListParser.createXmlElement(videoInfo, parseDocument, true), elementsByTagName2.item(0));
                } else {
                    parseDocument.getDocumentElement().appendChild(VideoListParser.createXmlElement(videoInfo, parseDocument, true));
                }
                FileUtils.saveFile(AppUtils.serializeDocument(parseDocument).getBytes(), AppConstants.FOLDER_APP, "download.xml");
                return;
            }
            parseDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element createElement = parseDocument.createElement("Root");
            createElement.appendChild(VideoListParser.createXmlElement(videoInfo, parseDocument, true));
            parseDocument.appendChild(createElement);
            FileUtils.saveFile(AppUtils.serializeDocument(parseDocument).getBytes(), AppConstants.FOLDER_APP, "download.xml");
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
    }

    /**
     * Returns an empty vector rather than null on a missing or unreadable file. Unlike the history
     * store, failures here are not traced.
     */
    public static Vector<VideoInfo> getListOffline() {
        Vector<VideoInfo> vector = new Vector();
        try {
            if (FileUtils.isFileExist(AppConstants.FOLDER_APP, "download.xml")) {
                NodeList elementsByTagName = XmlUtils.parseDocument(FileUtils.readFileAsString(AppConstants.FOLDER_APP, "download.xml")).getElementsByTagName("Video");
                int length = elementsByTagName.getLength();
                for (int i = 0; i < length; i++) {
                    VideoInfo videoInfo = VideoListParser.getVideoInfo((Element) elementsByTagName.item(i));
                    if (videoInfo != null) {
                        vector.add(videoInfo);
                    }
                }
            }
        } catch (Throwable th) {
        }
        return vector;
    }
}
