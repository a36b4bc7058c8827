/*
 * Paged video list for one player tab: videos related to a video, or for the author tab the videos
 * of the author's channel playlist. A page is a chain of downloads: on the author tab a channel
 * request first fills _playlistId; a page request then yields video ids and the next page token; a
 * details request fills in those videos and appends the available ones to _songList. Each callback
 * moves to the UI thread and acts only if its sender is the current _request. A trailing null in
 * _songList marks that more pages exist, and scrolling onto it loads the next one. When a first
 * page fails, a reload view is shown that retries loadData.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.music.MainActivity;
import com.music.views.BusyView;
import com.musicforyoutube.R;

import java.util.Vector;

public class SongListFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Empty means the first page is next; after a response it holds the parser's token, and empty
	 * again means no further page.
	 */
	private String _nextPageToken = "";
	private BusyView _busyView;
	/**
	 * Keeps loadDataMore from starting a new chain while one is running.
	 */
	private boolean _isLoading = false;
	Vector<VideoInfo> _songList = new Vector<VideoInfo>();
	/**
	 * The latest page of videos, waiting for the details request to complete them.
	 */
	Vector<VideoInfo> _songListSearching = new Vector<VideoInfo>();
	LoadMoreSongListAdapter _adapterSongLoadMore;
	ListView _listView;
	/**
	 * Makes loadData start only once, until resetData or a failed first page clears it.
	 */
	public boolean mIsDataLoaded = false;
	private FrameLayout relativeLayoutContainer;
	private String _videoId;
	private boolean _isTabSuggestions;
	/**
	 * Empty until the channel details request fills it for the author tab.
	 */
	private String _playlistId = "";
	private String _authorId;
	private View _viewReload;
	/** The request whose answers are taken; answers of requests made before resetData are dropped. */
	private DownloadRequest _request;
	
	public static SongListFragment newInstance(String videoId, int tabId, String userId) {
		SongListFragment f = new SongListFragment();
		Bundle args = new Bundle();
		args.putString("VideoId", videoId);
		args.putInt("TabId", tabId);
		// With an empty userId the key is left out, so the author tab later reads a null
		// _authorId.
		if(!AppUtils.isNullOrEmpty(userId))
		{
			args.putString("UserId", userId);
		}

		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_videoId = this.getArguments().getString("VideoId");
		// A TabId of 0 selects suggestions; any other value selects the author tab.
		_isTabSuggestions = this.getArguments().getInt("TabId") == 0;
		if(!_isTabSuggestions)
		{
			_authorId = this.getArguments().getString("UserId");
		}
		_listView = new ListView(this.getActivity());
		_listView.setOnScrollListener(this);
		_listView.setOnItemClickListener(this);
		// The adapter is built on _songList, the same Vector that the callbacks below change, and
		// setDataSource is called again after each change.
		_adapterSongLoadMore = new LoadMoreSongListAdapter(_songList);
		MainActivity.getInstance().showNativeAds(_listView, _adapterSongLoadMore);
		relativeLayoutContainer = (FrameLayout) inflater.inflate(R.layout.container_view_player, null);
		relativeLayoutContainer.addView(_listView);
		return relativeLayoutContainer;
	}

	public void resetData(String videoId, int tabId, String userId, boolean isLoad) {
		_videoId = videoId;
		_isTabSuggestions = tabId == 0;
		// Returns early when the author tab gets the same author, ignoring case (for example "abc"
		// then "ABC"), so the loaded list is kept; _videoId and _isTabSuggestions are updated even
		// then.
		if(!_isTabSuggestions && !AppUtils.isNullOrEmpty(_authorId) && _authorId.equalsIgnoreCase(userId))
		{
			return;
		}
		if(!_isTabSuggestions)
		{
			_authorId = userId;
		}
		if(_songList != null)
		{
			_songList.clear();
		}
		_nextPageToken = "";
		_playlistId = "";
		_isLoading = false;
		// Clearing _request makes callbacks from requests still running fail the sender check and
		// be dropped.
		_request = null;
		mIsDataLoaded = false;
		if(isLoad)
		{
			loadData();
		}		
	}
	
	public void loadData() {
		// A retry first removes the reload view added by initReloadEvent.
		if (_viewReload != null) {
			relativeLayoutContainer.removeView(_viewReload);
			_viewReload = null;
		}
        if (!mIsDataLoaded) {
            mIsDataLoaded = true;
            loadDataMore();
        }
	}

	public void loadDataMore() {
		if (!this._isLoading) {
			// The busy animation is shown only for the first page.
			if(AppUtils.isNullOrEmpty(this._nextPageToken))
			{
				showBusyAnimation();
			}
			this._isLoading = true;
			if(_isTabSuggestions)
			{
				// The format receives the video id and the page token, which is empty on the first
				// page.
				String relatedVideosApi = String.format(AppStateManager.getSignal().youtubeRelatedVideos, _videoId,
						_nextPageToken);
				_request = AppUtils.download(downloadCompleted, relatedVideosApi);
			}
			else
			{
				if(AppUtils.isNullOrEmpty(_playlistId))
				{
					// Until _playlistId is known, the channel is looked up first; its callback
					// clears _isLoading and calls loadDataMore again to fetch the page.
					loadChannelsInfo(_authorId);
				}
				else
				{
					String playlistVideosApi = String.format(AppStateManager.getSignal().youtubeVideosInPlaylistApi,
							_playlistId, _nextPageToken);
					_request = AppUtils.download(downloadCompleted, playlistVideosApi);
				}
			}
		}
	}
	
	private void loadChannelsInfo(String channelsId) {
		String channelDetailsApi = String.format(AppStateManager.getSignal().youtubeSearchChannelDetailsApi,
				channelsId);
		_request = AppUtils.download(downloadDetailsCompleted, channelDetailsApi);
	}

	private DownloadListener downloadDetailsCompleted = new DownloadListener() {

		@Override
		public void onEvent(final Object sender, final int event, final int bytesRead, final Object data) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sender != _request)
						return;
					// Event 3 is handled as a response whose bytes are in data; events 9 and 10
					// end the load.
					if (event == 3) {
						try {
							String content = new String((byte[]) data);
							Vector<ChannelInfo> viewingChannelList = new Vector<ChannelInfo>();
							// A ChannelInfo holding only the author id is passed in so the parser
							// can fill its playlistId, which is read back below.
							ChannelInfo channel = new ChannelInfo();
							channel.id = _authorId;
							viewingChannelList.add(channel);
							YoutubeParser.populateChannelsInfo(viewingChannelList, content);
							_playlistId = viewingChannelList.elementAt(0).playlistId;
							if (!AppUtils.isNullOrEmpty(_playlistId)) {
								// _isLoading must be cleared before the call, or loadDataMore
								// would return without doing anything.
								_isLoading = false;
								loadDataMore();
							} else {
								hideBusyAnimation();
								_isLoading = false;
							}
						} catch (Throwable e) {
							AppUtils.showDebugTrace(e);
							hideBusyAnimation();
							_isLoading = false;
						}
					}
					if (event == 9 || event == 10) {
						hideBusyAnimation();
						_isLoading = false;
						// Only a failure before any page token was received offers a reload; a
						// later failure just stops.
						if(AppUtils.isNullOrEmpty(_nextPageToken))
						{
							mIsDataLoaded = false;
							initReloadEvent();
						}
					}
				}
			});
		}
	};

	private DownloadListener downloadCompleted = new DownloadListener() {
		@Override
		public void onEvent(final Object sender, final int event, final int bytesRead, final Object data) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					if (sender != _request)
						return;
					if (event == 3) {
						try {
							// Ignores the response if the list view has not been created.
							if(_listView == null)
							{
								return;
							}
							// Only the first bytesRead bytes of the buffer are decoded.
							String searchResult = new String((byte[]) data, 0, bytesRead);
							KeyValuePair<String, Vector<VideoInfo>> results;
							if (_isTabSuggestions) {
								results = YoutubeParser.getVideos(searchResult);
							} else {
								results = YoutubeParser.getVideosInPlaylist(searchResult);
							}
							_songListSearching = results.getValue();
							_nextPageToken = results.getKey();
							// An empty page ends the list: the trailing null marker is removed so
							// the load-more row goes away.
							if (_songListSearching.size() == 0) {
								if (_songList.size() > 0 && _songList.get(_songList.size() - 1) == null) {
									_songList.remove(_songList.size() - 1);
								}
								_adapterSongLoadMore.setDataSource(_songList);
								hideBusyAnimation();
								_isLoading = false;
							} else {
								_isLoading = false;
								// The page holds only ids so far; loadVideosInfo requests their
								// details, and that callback appends them.
								loadVideosInfo();
							}
						} catch (Throwable e) {
							AppUtils.showDebugTrace(e);
							hideBusyAnimation();
							_isLoading = false;
							// An unreadable first page can be retried like a failed one.
							if(AppUtils.isNullOrEmpty(_nextPageToken))
							{
								mIsDataLoaded = false;
								initReloadEvent();
							}
						}
					}
					if (event == 9 || event == 10) {
						_isLoading = false;
						hideBusyAnimation();
						if(AppUtils.isNullOrEmpty(_nextPageToken))
						{
							mIsDataLoaded = false;
							initReloadEvent();
						}
					}
				}
			});
		}
	};

	private DownloadListener downloadVideoDetailsCompleted = new DownloadListener() {
		@Override
		public void onEvent(final Object sender, final int event, final int bytesRead, final Object data) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (sender != _request)
						return;
					if (event == 3) {
						try {
							String videoDetails = new String((byte[]) data);
							YoutubeParser.populateVideosInfo(_songListSearching, videoDetails);
							// The old marker is dropped before the new videos are appended and put
							// back only if a token exists; for example [a, b, null] plus c and d
							// with a token gives [a, b, c, d, null].
							if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
								_songList.remove(_songList.size() - 1);
							}
							_songList.addAll(YoutubeParser.getAvailableVideos(_songListSearching));
							// a trailing null entry marks the load-more row
							if (!AppUtils.isNullOrEmpty(_nextPageToken)) {
								_songList.add(null);
							}
							_adapterSongLoadMore.setDataSource(_songList);
						} catch (Throwable e) {
							AppUtils.showDebugTrace(e);
						}
						// The busy view is hidden and _isLoading cleared even when parsing fails,
						// so later scrolling can try again.
						hideBusyAnimation();
						_isLoading = false;
					}
					if (event == 9 || event == 10) {
						hideBusyAnimation();
						_isLoading = false;
					}
				}
			});
		}
	};

	// region busy animation
	private void hideBusyAnimation() {
		BusyViewManager.getInstance().hideBusyAnimation(relativeLayoutContainer, _busyView);
	}

	private void showBusyAnimation() {
		_busyView = BusyViewManager.getInstance().showBusyAnimation(relativeLayoutContainer, _busyView);
	}

	// endregion

	// region List Songs
	private void loadVideosInfo() {
		String videoIds = "";
		for (VideoInfo videoInfo : _songListSearching) {
			// Joins the page's ids with commas, the first without one; ids x, y, z give "x,y,z".
			videoIds = videoIds == "" ? videoInfo.id : videoIds + "," + videoInfo.id;
		}
		String searchDetailsApi = String.format(AppStateManager.getSignal().youtubeSearchApiDetailsUrl, videoIds);
		_request = AppUtils.download(downloadVideoDetailsCompleted, searchDetailsApi);
	}
	// endregion

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Loads more only when scrolling stops with the last row showing and that row is the
			// null marker.
			if (_listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1
					&& _listView.getAdapter().getCount() > 0
					&& _listView.getAdapter().getItem(_listView.getAdapter().getCount() - 1) == null) {
				loadDataMore();
			}
		}
	}

	private void initReloadEvent() {
		_viewReload = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.reload, null);
		relativeLayoutContainer.addView(_viewReload);
	    _viewReload.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// loadData removes this view and starts again only if mIsDataLoaded was cleared by
				// the failure.
				loadData();
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = (int) id;
		try {
			PlayingInfo playingInfo = new PlayingInfo();
			playingInfo.currentSongInfo = _songList.elementAt(index);
			// The whole list, including any trailing null marker, becomes the play queue;
			// exceptions here are only logged.
			playingInfo.playingSongList = _songList;
			AppStateManager.playingInfo = playingInfo;
			MainActivity.getInstance().play(playingInfo.currentSongInfo, true);
		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
		}
	}
}
