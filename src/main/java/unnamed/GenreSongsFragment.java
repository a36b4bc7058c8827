/*
 * Shows a song list for one genre, or the current nation's top list when there is no genre code
 * argument, and plays a tapped song with the whole list as the queue. Each list is kept as a file
 * under FOLDER_APP, either Popular/<nation file> or GenreData/<nation>/<encoded genre file>, and
 * that file's version is compared with MusicDataVersion. Stale or missing data is downloaded from
 * the matching versioned remote folder. When the download parses to at least one song, it is shown
 * and written back to that path. With no network, the top view shows OfflineStore's list instead,
 * and updateNewData re-runs these checks for the genre held in _genreInfo.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class GenreSongsFragment extends TitledFragment implements
		OnItemClickListener {

	/**
	 * Sets only FragmentId, so onCreateView finds no GenreCode and shows the top view.
	 */
	public static GenreSongsFragment newInstance() {
		GenreSongsFragment instance = new GenreSongsFragment();
		Bundle args = new Bundle();
		args.putString("FragmentId", Integer.toString(AppConstants.ALL_GENRE_ID));
		instance.setArguments(args);
		return instance;
	}

	/**
	 * onCreateView reads GenreCode and GenreName back to rebuild the GenreInfo; FragmentId holds
	 * the same code as text.
	 */
	public static GenreSongsFragment newInstance(GenreInfo selectedGenre) {
		GenreSongsFragment instance = new GenreSongsFragment();
		Bundle args = new Bundle();
		args.putInt("GenreCode", selectedGenre.code);
		args.putString("FragmentId", Integer.toString(selectedGenre.code));
		args.putString("GenreName", selectedGenre.name);
		instance.setArguments(args);
		return instance;
	}

	private static final String TAG = "GenreView";
	private Vector<VideoInfo> _songList = new Vector<VideoInfo>();
	private SongListAdapter _adapter;
	private RelativeLayout relativeLayoutContainer;
	private BusyView _busyView;
	/**
	 * The genre on screen. bindTopView, selectGenre and updateNewData set it, and updateNewData
	 * reads it to choose which file to check.
	 */
	private GenreInfo _genreInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "GenreView Genre View");

		// createView must run first because it creates _adapter and relativeLayoutContainer, which
		// selectGenre and bindTopView use.
		View view = createView();
		try {
			Bundle arguments = getArguments();
			// A genre whose name equals ALL_GENRE_NAME still ends in bindTopView, through
			// selectGenre.
			if (arguments != null && arguments.containsKey("GenreCode")) {
				int code = arguments.getInt("GenreCode");
				String genreName = arguments.getString("GenreName");
				GenreInfo genre = new GenreInfo();
				genre.code = code;
				genre.name = genreName;
				selectGenre(genre);
			} else {
				bindTopView();
			}
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}

		return view;
	}

	@SuppressWarnings("unchecked")
	private void bindTopView() {

		GenreInfo info = new GenreInfo();
		info.code = AppConstants.ALL_GENRE_ID;
		info.name = AppConstants.ALL_GENRE_NAME;
		_genreInfo = info;

		// Online, the cached top file is shown and checked for updates; offline, the saved offline
		// videos are shown and no download is tried.
		if (AppUtils.isNetworkAvailable(MainActivity.getInstance())) {

			boolean needDownload = false;
			String filePath = AppUtils.combinePaths(
					"Popular",
					String.format(AppConstants.XML_FILE_FORMAT, AppStateManager
							.getNation().code));

			_songList = VideoListParser.getSongList(filePath);
			
			// Only a non-empty parse is handed to the adapter, so an empty result leaves the
			// adapter with the list it already has.
			if (_songList.size() > 0) {
				_adapter.setDataSource(_songList);
			}

			String currentVersion = VersionUpdater.getVersion(filePath);
			// For example, a cached version "7" against MusicDataVersion "8" fetches
			// Popular_8/<nation file>. The top download shows no busy view.
			if (!AppStateManager.getVersionInfo().MusicDataVersion
					.equals(currentVersion)) {
				needDownload = true;
			}

			if (needDownload) {
				// Download top 100 songs
				String remoteUrl = AppUtils.combinePaths(
						"http://data-server.example/android_apps/music_tube",
						String.format("Popular_%s",
								AppStateManager.getVersionInfo().MusicDataVersion),
						String.format(AppConstants.XML_FILE_FORMAT,
								AppStateManager.getNation().code));
				AppUtils.download(downloadTop100Completed, remoteUrl,
						AppConstants.FOLDER_APP, filePath);
			}

			setTitle(AppConstants.ALL_GENRE_NAME);
		} else {
			_songList = OfflineStore.getListOffline();
			if (_songList.size() > 0) {
				_adapter.setDataSource(_songList);
			} 
			setTitle("Offline Videos");
		}
	}

	private View createView() {
		LayoutInflater inflate = MainActivity.getInstance().getLayoutInflater();
		relativeLayoutContainer = (RelativeLayout) inflate.inflate(
				R.layout.container_view, null);
		ListView listView = (ListView) relativeLayoutContainer
				.findViewById(R.id.list_video_view);
		_adapter = new SongListAdapter(_songList, AppConstants.ListType.Normal);
		MainActivity.getInstance().showNativeAds(listView, _adapter);
		relativeLayoutContainer.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(this);
		return relativeLayoutContainer;
	}

	public void selectGenre(GenreInfo selectedGenre) {
		_genreInfo = selectedGenre;
		if (selectedGenre.name.equals(AppConstants.ALL_GENRE_NAME)) {
			bindTopView();
		} else {

			// The genre name is URL-encoded once and used for both the local file name and the
			// remote URL, so the two paths name the same file.
			String encodeGenre = AppUtils.urlEncode(selectedGenre.name);
			boolean needDownload = false;
			String filePath = AppUtils.combinePaths("GenreData",
					AppStateManager.getNation().code,
					String.format(AppConstants.XML_FILE_FORMAT, encodeGenre));

			if (FileUtils.isFileExist(AppConstants.FOLDER_APP, filePath)) {

				String currentVersion = VersionUpdater.getVersion(filePath);
				if (!AppStateManager.getVersionInfo().MusicDataVersion
						.equals(currentVersion)) {
					needDownload = true;
				}

				// The cached list is shown even when it is out of date; a download, if one starts,
				// replaces it later.
				_songList = VideoListParser.getSongListInStorage(filePath);
				if (_songList.size() > 0) {
					_adapter.setDataSource(_songList);
				}
			} else {
				needDownload = true;
			}

			// Set before any download starts, so the title is already shown during the busy
			// animation.
			setTitle(selectedGenre.name);

			if (needDownload) {
				String remoteUrl = AppUtils
						.combinePaths("http://data-server.example/android_apps/music_tube", String.format(
								"GenreData_%s", AppStateManager
										.getVersionInfo().MusicDataVersion),
								AppStateManager.getNation().code,
								String.format(AppConstants.XML_FILE_FORMAT,
										encodeGenre));
				AppUtils.download(downloadCompleted, remoteUrl,
						AppConstants.FOLDER_APP, filePath);

				showBusyAnimation();

			}
		}
	}

	/**
	 * With isTopView true, the top view is rebuilt in full, including the offline fallback. With
	 * false, only the version of _genreInfo's file is checked, and a download starts if it is
	 * stale; the cached list is not reloaded.
	 */
	public void updateNewData(boolean isTopView) {
		if (isTopView) {
			GenreInfo info = new GenreInfo();
			info.code = AppConstants.ALL_GENRE_ID;
			info.name = AppConstants.ALL_GENRE_NAME;
			_genreInfo = info;
			bindTopView();
		} else {
			// A null _genreInfo is treated like the top view.
			if (_genreInfo == null
					|| (_genreInfo != null && _genreInfo.name
							.equals(AppConstants.ALL_GENRE_NAME))) {
				String filePath = AppUtils.combinePaths(
						"Popular", String.format(
								AppConstants.XML_FILE_FORMAT, AppStateManager
										.getNation().code));
				boolean needDownload = false;
				// This branch checks the top file's version without the network test that
				// bindTopView makes.
				String currentVersion = VersionUpdater.getVersion(filePath);
				if (!AppStateManager.getVersionInfo().MusicDataVersion
						.equals(currentVersion)) {
					needDownload = true;
				}

				if (needDownload) {
					// Download top 100 songs
					String remoteUrl = AppUtils.combinePaths(
							"http://data-server.example/android_apps/music_tube",
							String.format("Popular_%s",
									AppStateManager.getVersionInfo().MusicDataVersion),
							String.format(AppConstants.XML_FILE_FORMAT,
									AppStateManager.getNation().code));
					AppUtils.download(downloadTop100Completed, remoteUrl,
							AppConstants.FOLDER_APP, filePath);
				}
			} else {
				String encodeGenre = AppUtils.urlEncode(_genreInfo.name);
				boolean needDownload = false;
				String filePath = AppUtils.combinePaths(
						"GenreData", AppStateManager.getNation().code,
						String.format(AppConstants.XML_FILE_FORMAT, encodeGenre));

				if (FileUtils.isFileExist(AppConstants.FOLDER_APP, filePath)) {

					String currentVersion = VersionUpdater.getVersion(filePath);
					if (!AppStateManager.getVersionInfo().MusicDataVersion
							.equals(currentVersion)) {
						needDownload = true;
					}

				} else {
					needDownload = true;
				}

				if (needDownload) {

					String remoteUrl = AppUtils
							.combinePaths("http://data-server.example/android_apps/music_tube",
									String.format(
											"GenreData_%s",
											AppStateManager.getVersionInfo().MusicDataVersion),
									AppStateManager.getNation().code,
									String.format(AppConstants.XML_FILE_FORMAT,
											encodeGenre));
					AppUtils.download(downloadCompleted, remoteUrl,
							AppConstants.FOLDER_APP, filePath);

					showBusyAnimation();
				}
			}
		}
	}

	/**
	 * Passed with genre downloads. On event 3 it parses, shows and saves the list; on events 3, 9
	 * and 10 it hides the busy view that selectGenre or updateNewData showed.
	 */
	private DownloadListener downloadCompleted = new DownloadListener() {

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
							String xmlContent = new String((byte[]) data, 0,
									bytesRead);
							// The parsed list is assigned to _songList before the size check; the
							// adapter and the saved file are updated only when it holds at least
							// one song.
							_songList = VideoListParser
									.getSongListByContent(xmlContent);
							
							if (_songList.size() > 0) {
								_adapter.setDataSource(_songList);
								FileUtils.saveFile((byte[]) data, 0, bytesRead,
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

	/**
	 * Passed only with Popular downloads, which do not call showBusyAnimation; otherwise it
	 * matches downloadCompleted step for step.
	 */
	private DownloadListener downloadTop100Completed = new DownloadListener() {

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
							String xmlContent = new String((byte[]) data, 0,
									bytesRead);
							_songList = VideoListParser
									.getSongListByContent(xmlContent);
							if (_songList.size() > 0) {
								_adapter.setDataSource(_songList);
								FileUtils.saveFile((byte[]) data, 0, bytesRead,
										localPath, localFile);
							} 
						} catch (Throwable ex) {
							AppUtils.showDebugTrace(ex);
						}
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
		// The current _busyView is handed over and the returned one stored, so hideBusyAnimation
		// acts on the view shown last.
		_busyView = busy.showBusyAnimation(relativeLayoutContainer, _busyView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's item id, not the row position, indexes _songList.
		position = (int) id;
		try {
			PlayingInfo playingInfo = new PlayingInfo();
			playingInfo.currentSongInfo = _songList.elementAt(position);
			playingInfo.playingSongList = _songList;
			AppStateManager.playingInfo = playingInfo;
			MainActivity.getInstance().play(playingInfo.currentSongInfo, true);
		} catch (Throwable ex) {
			AppUtils.showDebugTrace(ex);
		}
	}

}
