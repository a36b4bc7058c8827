/*
 * Loads a list of genre records plus a version string from a genres XML file, preferring a copy in
 * the app folder over the bundled resource at the same path. getGenreInfos builds the per-country
 * path and chooses the content, then hands it to getGenreInfosByContent, which parses Genre
 * elements into GenreInfo objects (name, numeric code, thumbnail URL) and pairs the list with the
 * version.
 */
package unnamed;

import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenreLoader {
    /**
     * Reads GenreData/<countryCode>/genres.xml from the app folder first, so a local copy
     * overrides the bundled resource at the same relative path.
     */
    public static Map.Entry<String, Vector<GenreInfo>> getGenreInfos(String countryCode) {
        String relativePath = AppUtils.combinePaths("GenreData", countryCode, "genres.xml");
        String file = FileUtils.readFileAsString(AppConstants.FOLDER_APP, relativePath);
        // fall back to the bundled resource when no local copy exists
        if (AppUtils.isNullOrEmpty(file)) {
            file = FileUtils.readResourceAsString(relativePath);
        }
        return getGenreInfosByContent(file);
    }

    /**
     * Returns null when no document is parsed or any step throws; a document with no Genre
     * elements still yields a pair with an empty list.
     */
    public static Map.Entry<String, Vector<GenreInfo>> getGenreInfosByContent(String content) {
        Vector genreList = new Vector<GenreInfo>();
        Map.Entry<String, Vector<GenreInfo>> genreInfos = null;
        try {
            Document document = XmlUtils.parseDocument(content);
            if (document != null) {
                NodeList genreNodes = document.getElementsByTagName("Genre");
                for (int i = 0; i < genreNodes.getLength(); i++) {
                    GenreInfo genreInfo = new GenreInfo();
                    Element elt = (Element) genreNodes.item(i);
                    genreInfo.name = elt.getAttribute("Name");
                    genreInfo.code = AppUtils.parseInt(elt.getAttribute("Code"));
                    genreInfo.thumbnailUrl = elt.getAttribute("ThumbnailUrl");
                    genreList.add(genreInfo);
                }
                NodeList versionNodes = document.getElementsByTagName("Version");
                // Version falls back to "1" when the file has no Version element; only the value
                // attribute of the first Version element is used.
                String version = "1";
                if (versionNodes.getLength() > 0) {
                    version = ((Element) versionNodes.item(0)).getAttribute("value");
                }
                // KeyValuePair serves as the Map.Entry, with the version as key and the genre list
                // as value.
                genreInfos = new KeyValuePair(version, genreList);
            }
        } catch (Throwable e) {
            // Any failure, such as a parse error or a non-Element cast, is only traced, so the
            // caller gets null.
            AppUtils.showDebugTrace(e);
        }
        return genreInfos;
    }
}
