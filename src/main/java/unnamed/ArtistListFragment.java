/*
 * Shows the artist list in a white, fast-scrolling ListView filled from the data ArtistLoader has
 * stored, and opens ArtistSongsFragment for a tapped artist. When the stored entry's version key
 * differs from AppStateManager's ArtistDataVersion, it downloads a fresh artists.txt. The listener
 * then parses the bytes on the UI thread. If they hold at least one artist, it swaps them into the
 * adapter and writes them to disk.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.music.MainActivity;

import java.util.Map.Entry;
import java.util.Vector;

public class ArtistListFragment extends TitledFragment {

	/**
	 * This is the list the click handler indexes into, and it is replaced together with the
	 * adapter's data source so row ids keep pointing at the same list.
	 */
	Vector<ArtistInfo> _artists;
	ArtistAdapter _adapter;

	public static ArtistListFragment newInstance() {
		return new ArtistListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createView();
		AppUtils.setFullScreen(view);
		setTitle("Artists");
		return view;
	}

	private View createView() {
		// Get artist from store
		Entry<String, Vector<ArtistInfo>> artistInfo = ArtistLoader.getArtists();
		_artists = artistInfo.getValue();

		ListView listView = new ListView(MainActivity.getInstance());
		_adapter = new ArtistAdapter(MainActivity.getInstance(), _artists);
		MainActivity.getInstance().showNativeAds(listView, _adapter);

		listView.setBackgroundColor(Color.WHITE);
		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, is the index into _artists, so the adapter's item
				// ids must equal indexes into this list.
				ArtistInfo selectedArtist = _artists.elementAt((int) id);
				MainActivity.getInstance().launchFragment(
						ArtistSongsFragment.newInstance(selectedArtist));
			}
		});

		// Downlod new data
		String version = artistInfo.getKey();
		boolean needDownload = false;
		// The stored entry's key is its version. Any mismatch triggers a download. For example, a
		// stored "4" against a current "5" fetches Artist_5/artists.txt under the remote base.
		if (!AppStateManager.getVersionInfo().ArtistDataVersion
				.equals(version)) {
			needDownload = true;
		}

		if (needDownload) {
			// Downnload from remote
			String remoteUrl = AppUtils.combinePaths("http://data-server.example/android_apps/music_tube",
					String.format("Artist_%s", AppStateManager
									.getVersionInfo().ArtistDataVersion),
							"artists.txt");
			String localPath = AppUtils.combinePaths(AppConstants.FOLDER_APP,
					"Artist");
			AppUtils.download(downloadCompleted, remoteUrl, localPath,
					"artists.txt");
		}

		return listView;
	}

	private DownloadListener downloadCompleted = new DownloadListener() {

		@Override
		public void onEvent(Object sender, int event, int bytesRead, Object data) {
			final DownloadRequest downloadRequest = (DownloadRequest) sender;
			// The work is posted with runOnUiThread because it changes the adapter, and Android
			// views may only be touched on the UI thread.
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only event 3 reads the payload: data is treated as a byte array whose first
					// bytesRead bytes are the file text.
					if (event == 3) {
						try {
							String localPath = downloadRequest.folderPath;
							String localFile = downloadRequest.filePath;
							String xmlContent = new String((byte[]) data, 0,
									bytesRead);
							Entry<String, Vector<ArtistInfo>> artistInfo = ArtistLoader
									.getArtists(xmlContent);
							// An empty parse keeps the old list and skips saving, so an unusable
							// download neither blanks the screen nor overwrites the stored file.
							if (artistInfo.getValue().size() > 0) {
								_artists = artistInfo.getValue();
								_adapter.setDataSource(_artists);
								FileUtils.saveFile((byte[]) data, 0, bytesRead,
										localPath, localFile);
							}
						} catch (Throwable ex) {
							AppUtils.showDebugTrace(ex);
						}
					}

					if (event == 9
							|| event == 10) {

					}

				}
			});

		}
	};
}
