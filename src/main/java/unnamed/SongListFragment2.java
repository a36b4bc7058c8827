/*
 * Shows the videos of a playlist, or of a channel's playlist, as a list loaded one page at a time.
 * Each page takes two requests: downloadCompleted reads the page's videos and next-page token,
 * then loadVideosInfo asks for their details, and downloadVideoDetailsCompleted appends the
 * available ones. While a token remains, a null is kept at the end of _songList as a load-more
 * marker, and scrolling it into view calls searchMore. _isLoading stays true from a request until
 * its reply or an event 9 or 10 arrives, so only one page loads at a time.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.music.MainActivity;
import com.music.views.BusyView;
import com.musicforyoutube.R;

import java.util.Vector;

public class SongListFragment2 extends TitledFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private RelativeLayout _contentView;
	ListView _listView;
	View _viewNoItem;
	LoadMoreSongListAdapter _adapterSong;

	private BusyView _busyView;
	private int _pageIndex1 = 1;
	/**
	 * Empty means no further page; searchMore then does nothing.
	 */
	private String _nextPageToken = "";

	/**
	 * May end with a null load-more marker, which readers strip before use.
	 */
	private Vector<VideoInfo> _songList = new Vector<VideoInfo>();
	/**
	 * The page being loaded, held between the two requests.
	 */
	private Vector<VideoInfo> _songListSearching = new Vector<VideoInfo>();
	String _playlistId;
	String _title;

	public boolean mIsTracksSearched = false;
	private boolean _isLoading = false;

	public static SongListFragment2 newInstance(PlaylistInfo2 playlistInfo) {
		final SongListFragment2 f = new SongListFragment2();

		Bundle args = new Bundle();
		args.putSerializable("PlaylistInfo", playlistInfo);
		f.setArguments(args);

		return f;
	}

	public static SongListFragment2 newInstance(ChannelInfo channelInfo) {
		final SongListFragment2 f = new SongListFragment2();

		Bundle args = new Bundle();
		args.putSerializable("ChannelInfo", channelInfo);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_contentView = (RelativeLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.container_view, null);

		// Without arguments, _playlistId and _title stay null. A channel is loaded through its
		// playlistId, the same way as a playlist.
		if (getArguments() != null) {
			if (getArguments().containsKey("PlaylistInfo")) {
				PlaylistInfo2 playlistInfo = (PlaylistInfo2) getArguments()
						.getSerializable("PlaylistInfo");
				_playlistId = playlistInfo.id;
				_title = playlistInfo.title;
			} else {
				ChannelInfo channelInfo = (ChannelInfo) getArguments()
						.getSerializable("ChannelInfo");
				_playlistId = channelInfo.playlistId;
				_title = channelInfo.title;
			}
		}

		_contentView.setBackgroundColor(Color.WHITE);
		_contentView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.TOP);
		_contentView.addView(createView());

		loadData();

		setTitle(_title);

		return _contentView;
	}

	public View createView() {
		_listView = new ListView(MainActivity.getInstance());
		_adapterSong = new LoadMoreSongListAdapter(_songList);

		MainActivity.getInstance().showNativeAds(_listView, _adapterSong);
		_listView.setOnItemClickListener(this);
		_listView.setOnScrollListener(this);

		// The generated id lets setDataSource check with findViewById whether the list is
		// currently attached.
		_listView.setId(AppUtils.generateViewId());

		return _listView;
	}

	public void setDataSource(Vector<VideoInfo> playlist) {
		// An empty list swaps the list view for a "No Video found" view, created once and reused.
		// A non-empty one removes that view and reattaches the list if it was taken out.
		if (playlist.size() == 0) {
			_contentView.removeView(_listView);

			if (_viewNoItem == null) {
				_viewNoItem = AppUtils.createNoItem(_contentView,
						"No Video found");
			}
			_contentView.addView(_viewNoItem);
		} else {
			View view = _contentView.findViewById(_listView.getId());

			if (_viewNoItem != null)
				_contentView.removeView(_viewNoItem);

			if (view == null) {
				_contentView.addView(_listView);
			}

		}

		// The passed vector becomes _songList itself, so later appends by the listeners go into
		// it.
		_songList = playlist;
		_adapterSong.setDataSource(_songList);
		_adapterSong.notifyDataSetChanged();
	}

	/**
	 * Clears the page token and the list so the first page is fetched into an empty list.
	 * _isLoading blocks overlapping requests.
	 */
	private void loadData() {
		if (_isLoading)
			return;

		_isLoading = true;

		_nextPageToken = "";
		_songList.clear();
		String url = String.format(
				AppStateManager.getSignal().youtubeVideosInPlaylistApi,
				_playlistId, _nextPageToken);
		AppUtils.download(downloadCompleted, url);

		System.out.println(url);
		showBusyAnimation();
	}

	/**
	 * Loads the page named by _nextPageToken into the existing list, without the busy animation.
	 */
	public void searchMore() {
		if (_isLoading)
			return;

		if (AppUtils.isNullOrEmpty(_nextPageToken))
			return;

		_isLoading = true;

		String url = String.format(
				AppStateManager.getSignal().youtubeVideosInPlaylistApi,
				_playlistId, _nextPageToken);
		AppUtils.download(downloadCompleted, url);
	}

	private DownloadListener downloadCompleted = new DownloadListener() {
		public void onEvent(Object sender, final int event, final int bytesRead,
				final Object data) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {

				public void run() {
					if (event == 3) {
						try {
							KeyValuePair<String, Vector<VideoInfo>> pair = YoutubeParser
									.getVideosInPlaylist(new String(
											(byte[]) data));

							// The key is the next page token and the value is the page's videos.
							_songListSearching = pair.getValue();
							_nextPageToken = pair.getKey();

							// An empty page ends loading here: e.g. [v1, v2, null] becomes [v1,
							// v2] and is shown. Otherwise loading stays on until the details
							// reply.
							if (_songListSearching.size() == 0) {
								if (_songList.size() > 0
										&& _songList.elementAt(_songList
												.size() - 1) == null)
									_songList.remove(_songList.size() - 1);

								SongListFragment2.this.setDataSource(_songList);
								SongListFragment2.this.hideBusyAnimation();
								_isLoading = false;
							} else {
								loadVideosInfo();
							}

						} catch (Throwable e) {
							AppUtils.showDebugTrace(e);
							SongListFragment2.this.hideBusyAnimation();
							_isLoading = false;
						}
					}

					// Events 9 and 10 end loading without touching the list.
					if (event == 9
							|| event == 10) {
						SongListFragment2.this.hideBusyAnimation();
						_isLoading = false;
					}
				}
			});

		}
	};

	private void loadVideosInfo() {
		String ids = "";
		for (VideoInfo item : _songListSearching) {
			// Joins the page's ids with commas, e.g. a, b, c gives "a,b,c".
			ids = ids == "" ? item.id : ids + "," + item.id;
		}
		String url = String.format(
				AppStateManager.getSignal().youtubeSearchApiDetailsUrl,
				ids);
		AppUtils.download(downloadVideoDetailsCompleted, url);
	}

	private DownloadListener downloadVideoDetailsCompleted = new DownloadListener() {
		public void onEvent(Object sender, final int event, int bytesRead,
				final Object data) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {

				public void run() {
					if (event == 3) {
						try {
							String jsonString = new String((byte[]) data);
							YoutubeParser.populateVideosInfo(_songListSearching,
									jsonString);

							// The old marker is removed before appending so the marker stays last.
							if (SongListFragment2.this._songList.size() > 0
									&& SongListFragment2.this._songList
											.elementAt(_songList.size() - 1) == null)
								SongListFragment2.this._songList
										.remove(_songList.size() - 1);

							// Only the videos the parser returns as available are added.
							_songList.addAll(YoutubeParser
									.getAvailableVideos(_songListSearching));

							// a trailing null marks that another page can be loaded
							if (!AppUtils.isNullOrEmpty(_nextPageToken)) {
								_songList.add(null);
							}

							SongListFragment2.this.setDataSource(_songList);

						} catch (Throwable e) {
							AppUtils.showDebugTrace(e);
						}
						// Loading ends whether or not the reply parsed.
						SongListFragment2.this.hideBusyAnimation();
						_isLoading = false;
					}

					if (event == 9
							|| event == 10) {
						SongListFragment2.this.hideBusyAnimation();
						_isLoading = false;
					}

				}
			});

		}
	};

	private void hideBusyAnimation() {
		BusyViewManager.getInstance().hideBusyAnimation(_contentView,
				_busyView);

	}

	private void showBusyAnimation() {
		_busyView = BusyViewManager.getInstance().showBusyAnimation(
				_contentView, _busyView);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayingInfo info = new PlayingInfo();

		// id is used as the index into _songList. The played list is a copy without the trailing
		// marker, stored in AppStateManager.playingInfo before playback starts.
		info.currentSongInfo = _songList.elementAt((int) id);
		info.playingSongList = new Vector<VideoInfo>();
		info.playingSongList.addAll(_songList);

		if (info.playingSongList.size() > 0
				&& info.playingSongList.elementAt(info.playingSongList.size() - 1) == null)
			info.playingSongList.remove(info.playingSongList.size() - 1);

		AppStateManager.playingInfo = info;

		MainActivity.getInstance().play(info.currentSongInfo, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// load the next page once the last row (the load-more marker) is visible
			final int lastItem = _listView.getLastVisiblePosition();

			// Only an idle stop on the last adapter row counts, and only when the list ends in the
			// marker, i.e. a token remained.
			if (lastItem == _listView.getAdapter().getCount() - 1
					&& _songList.size() > 0
					&& _songList.elementAt(_songList.size() - 1) == null) {
				searchMore();
			}
		}
	}
}
