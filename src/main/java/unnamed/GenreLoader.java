package unnamed;

import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenreLoader {
    /**
     * Reads GenreData/<str>/genres.xml from the app folder first, so a local copy overrides the
     * bundled resource at the same relative path.
     */
    public static Map.Entry<String, Vector<GenreInfo>> getGenreInfos(String str) {
        String relativePath = AppUtils.combinePaths("GenreData", str, "genres.xml");
        String file = FileUtils.readFileAsString(AppConstants.FOLDER_APP, relativePath);
        // fall back to the bundled resource when no local copy exists
        if (AppUtils.isNullOrEmpty(file)) {
            file = FileUtils.readResourceAsString(relativePath);
        }
        return getGenreInfosByContent(file);
    }

    /**
     * Returns null when parsing yields no document or anything throws. Otherwise the key is the
     * Version value and the value holds one GenreInfo per Genre element, in document order.
     */
    public static Map.Entry<String, Vector<GenreInfo>> getGenreInfosByContent(String str) {
        Vector genreInfo = new Vector<GenreInfo>();
        Map.Entry<String, Vector<GenreInfo>> genreInfos = null;
        try {
            Document parseDocument = XmlUtils.parseDocument(str);
            if (parseDocument != null) {
                NodeList elementsByTagName = parseDocument.getElementsByTagName("Genre");
                for (int i = 0; i < elementsByTagName.getLength(); i++) {
                    GenreInfo genreInfo2 = new GenreInfo();
                    Element elt = (Element) elementsByTagName.item(i);
                    genreInfo2.name = elt.getAttribute("Name");
                    genreInfo2.code = AppUtils.parseInt(elt.getAttribute("Code"));
                    genreInfo2.thumbnailUrl = elt.getAttribute("ThumbnailUrl");
                    genreInfo.add(genreInfo2);
                }
                NodeList elementsByTagName2 = parseDocument.getElementsByTagName("Version");
                // Content without a Version element is treated as version "1".
                String str2 = "1";
                if (elementsByTagName2.getLength() > 0) {
                    str2 = ((Element) elementsByTagName2.item(0)).getAttribute("value");
                }
                genreInfos = new KeyValuePair(str2, genreInfo);
            }
        } catch (Throwable e) {
            AppUtils.showDebugTrace(e);
        }
        return genreInfos;
    }
}
