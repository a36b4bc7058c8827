/*
 * Loads a versioned artist list from JSON text. The no-argument getArtists reads
 * Artist/artists.txt from the app folder when it exists, otherwise from the bundled resource, and
 * passes the text to the String overload. That overload reads "Version" and turns each
 * "ArtistList" entry into an ArtistInfo. On any parse failure the app-folder copy is deleted, so a
 * later call falls back to the resource.
 */
package unnamed;

import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistLoader {

	public static Map.Entry<String, Vector<ArtistInfo>> getArtists() {
		Vector<ArtistInfo> artistList = new Vector<ArtistInfo>();
		String artistFilePath = AppUtils.combinePaths("Artist",
				"artists.txt");
		String jsonString;
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP, artistFilePath)) {
			jsonString = FileUtils.readFileAsString(AppConstants.FOLDER_APP,
					artistFilePath);
		} else {
			artistFilePath = AppUtils.combinePaths("Artist",
					"artists.txt");
			jsonString = FileUtils.readResourceAsString(artistFilePath);
		}
		return getArtists(jsonString);
	}

	public static Map.Entry<String, Vector<ArtistInfo>> getArtists(String jsonString) {
		// Stays "1" when parsing fails before "Version" is read; items added before a failure are
		// still returned.
		String version = "1";

		final Vector<ArtistInfo> artistList = new Vector<ArtistInfo>();
		try {
			JSONObject json = new JSONObject(jsonString);
			version = json.getString("Version");
			JSONArray objects = (JSONArray) json.get("ArtistList");

			for (int i = 0; i < objects.length(); i++) {
				JSONObject object = (JSONObject) objects.get(i);
				ArtistInfo item = new ArtistInfo();
				item.id = object.getString("Id");
				item.imageUrl = object.getString("ThumbUrl");
				item.name = object.getString("Name");
				item.songCount = object.getInt("NumOfSongs");

				artistList.add(item);
			}
		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
			String artistFilePath = AppUtils.combinePaths(
					"Artist", "artists.txt");
			FileUtils.removeFile(AppConstants.FOLDER_APP, artistFilePath);

		}

		final String finalVersion = version;
		// The entry's key is the version and getValue returns the parsed list.
		return new Map.Entry<String, Vector<ArtistInfo>>() {

			public Vector<ArtistInfo> setValue(Vector<ArtistInfo> object) {
				Vector<ArtistInfo> oldValue = this.value;
				this.value = object;
				return oldValue;
			}

			private Vector<ArtistInfo> value;

			public String getKey() {
				return finalVersion;
			}

			public Vector<ArtistInfo> getValue() {
				return artistList;
			}
		};
	}

}
