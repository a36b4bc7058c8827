/*
 * Shows the songs of one artist in a list inside the inflated container_view layout; the artist
 * arrives as a serialized ArtistInfo argument. Tapping a song plays it with the whole list as the
 * play queue. bindData first shows the artist's file from Artist/ under FOLDER_APP if it exists.
 * It downloads a new copy when that file is missing or its version differs from ArtistDataVersion,
 * and shows a busy view until the listener receives event 3, 9 or 10. The downloaded list replaces
 * the shown one only when it parses to at least one song, and it is then saved over the local
 * file.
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
import android.widget.RelativeLayout;

import com.music.MainActivity;
import com.music.views.BusyView;
import com.musicforyoutube.R;

import java.util.Vector;

public class ArtistSongsFragment extends TitledFragment implements OnItemClickListener {

	/**
	 * The artist travels in the fragment's argument Bundle, so ArtistInfo must be Serializable,
	 * and the argument is restored when Android re-creates the fragment.
	 */
	public static ArtistSongsFragment newInstance(ArtistInfo selectedArtist) {
		ArtistSongsFragment instance = new ArtistSongsFragment();
		Bundle args = new Bundle();
		args.putSerializable("ArtistInfo", selectedArtist);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Starts empty so the adapter built in createView has a list before bindData runs; each later
	 * load replaces this reference and must also call _adapter.setDataSource.
	 */
	private Vector<VideoInfo> _songList = new Vector<VideoInfo>();
	private SongListAdapter _adapter;
	private ArtistInfo _artistInfo;
	private RelativeLayout relativeLayoutContainer;
	private BusyView _busyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createView();

		AppUtils.setFullScreen(view);

		try {
			// Without an ArtistInfo argument the view stays empty and no title is set, because
			// bindData needs _artistInfo.
			Bundle arguments = getArguments();
			if (arguments != null && arguments.containsKey("ArtistInfo")) {
				_artistInfo = (ArtistInfo) arguments.getSerializable("ArtistInfo");
			} else {
				return view;
			}

			bindData();

		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}

		return view;
	}

	private View createView() {
		LayoutInflater inflate = MainActivity.getInstance().getLayoutInflater();
		relativeLayoutContainer = (RelativeLayout) inflate.inflate(R.layout.container_view,  null);
		ListView listView = (ListView) relativeLayoutContainer.findViewById(R.id.list_video_view);
		_adapter = new SongListAdapter(_songList, AppConstants.ListType.Normal);
		MainActivity.getInstance().showNativeAds(listView, _adapter);
		relativeLayoutContainer.setBackgroundColor(Color.WHITE);

		listView.setOnItemClickListener(this);
		return relativeLayoutContainer;
	}

	private void bindData() {

		boolean needDownload = false;
		// This path, relative to FOLDER_APP, is used both for the existence and version checks and
		// as the download target, so a saved download is found by the next bindData.
		String filePath = AppUtils.combinePaths("Artist",
				String.format(AppConstants.XML_FILE_FORMAT, _artistInfo.id));
		if (FileUtils.isFileExist(AppConstants.FOLDER_APP, filePath)) {
			_songList = VideoListParser.getSongList(filePath);
			_adapter.setDataSource(_songList);

			// A cached file with an old version is still shown at once and only replaced once the
			// download has parsed to a non-empty list.
			String currentVersion = VersionUpdater.getVersion(filePath);
			if (!AppStateManager.getVersionInfo().ArtistDataVersion
					.equals(currentVersion)) {
				needDownload = true;
			}

		} else {
			needDownload = true;
		}

		if (needDownload) {
			String remoteUrl = AppUtils.combinePaths("http://data-server.example/android_apps/music_tube",
					String.format("Artist_%s", AppStateManager
									.getVersionInfo().ArtistDataVersion),
					String.format(AppConstants.XML_FILE_FORMAT,
							_artistInfo.id));
			AppUtils.download(downloadSongsCompleted, remoteUrl,
					AppConstants.FOLDER_APP, filePath);
			// The busy view appears only when a download starts, and the listener hides it on
			// events 3, 9 and 10.
			showBusyAnimation();
		}

		setTitle(_artistInfo.name);
	}

	private DownloadListener downloadSongsCompleted = new DownloadListener() {
		@Override
		public void onEvent(Object sender, int event, int bytesRead, Object data) {
			final DownloadRequest downloadRequest = (DownloadRequest) sender;
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (event == 3) {
						try {
							String localPath = downloadRequest.folderPath;
							String localFile = downloadRequest.filePath;
							String xmlContent = new String((byte[]) data, 0, bytesRead);
							Vector<VideoInfo> songList = VideoListParser.getSongListByContent(xmlContent);
							if (songList.size() > 0) {
								_songList = songList;
								_adapter.setDataSource(_songList);
								FileUtils.saveFile(xmlContent.getBytes(), 0, bytesRead,
										localPath, localFile);
							}
						} catch (Throwable ex) {
							AppUtils.showDebugTrace(ex);
						}

						// Hidden after the try block, so a parse or save failure still removes the
						// busy view.
						hideBusyAnimation();
					}

					if (event == 9
							|| event == 10) {
						hideBusyAnimation();
					}
				}
			});
		}
	};

	private void hideBusyAnimation() {
		BusyViewManager busy = BusyViewManager.getInstance();
		busy.hideBusyAnimation(relativeLayoutContainer, _busyView);
		
	}
	
	private void showBusyAnimation() {
		BusyViewManager busy = BusyViewManager.getInstance();
		// The returned view is kept so hideBusyAnimation removes that same instance from
		// relativeLayoutContainer.
		_busyView = busy.showBusyAnimation(relativeLayoutContainer, _busyView);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's item id, not the raw row position, is used as the index into _songList.
		position = (int) id;
		try {
			PlayingInfo playingInfo = new PlayingInfo();
			playingInfo.currentSongInfo = _songList
					.elementAt(position);
			// The whole current list becomes the playing list, and it is stored in AppStateManager
			// before play is called.
			playingInfo.playingSongList = _songList;
			AppStateManager.playingInfo = playingInfo;
			MainActivity.getInstance().play(playingInfo.currentSongInfo, true);
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}
}
