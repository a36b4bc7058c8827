/*
 * Shows YouTube playlist search results in a list that loads further pages as the user scrolls. A
 * search first downloads one page of playlist entries along with a next-page token. A second
 * download then fetches details for those entries by their comma-joined ids, and only after that
 * are they appended to the shown list. The _isLoading flag keeps at most one such two-step chain
 * running, and both download callbacks move to the UI thread before touching the shared fields. A
 * null at the end of _playlists marks that another page exists.
 */
package com.music.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.music.MainActivity;
import com.music.views.BusyView;

import java.net.URLEncoder;
import java.util.Vector;

import unnamed.AppConstants;
import unnamed.AppStateManager;
import unnamed.AppUtils;
import unnamed.BusyViewManager;
import unnamed.DownloadListener;
import unnamed.KeyValuePair;
import unnamed.LoadMorePlaylistAdapter;
import unnamed.PlaylistInfo2;
import unnamed.SongListFragment2;
import unnamed.YoutubeParser;

public class SearchYoutubePlaylistsTabView extends FrameLayout implements
		OnScrollListener, OnItemClickListener {
	ListView _listView;
	View _viewNoItem;
	/**
	 * Holds the same vector as _playlists, so both must be updated together; setDataSource and
	 * resetDataSource do this.
	 */
	LoadMorePlaylistAdapter _adapterSet;
	private RelativeLayout _contentView;
	private BusyView _busyView;

	/**
	 * An empty token means there is no further page.
	 */
	private String _nextPageToken = "";
	private Vector<PlaylistInfo2> _playlists = new Vector<>();
	/**
	 * Holds the page parsed from the search response until the details response fills it in.
	 * loadPlaylistsInfo and downloadDetailsCompleted both read it, so no new page may be parsed in
	 * between, which _isLoading prevents.
	 */
	private Vector<PlaylistInfo2> _playlistsSearching = new Vector<>();
	/**
	 * Cleared only by the last callback of a chain or on failure, so a search made while a request
	 * is pending is dropped, not queued.
	 */
	private boolean _isLoading = false;
	public boolean mIsSearched;
	String _query;

	public SearchYoutubePlaylistsTabView(Context context) {
		super(context);
		if (_contentView == null)
			createMainView();
		addView(_contentView);
	}

	private void createMainView() {
		RelativeLayout rl = new RelativeLayout(MainActivity.getInstance());

		View v = createView();
		rl.addView(v);
		_contentView = rl;
		_contentView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	public View createView() {
		if (_listView == null) {
			_listView = new ListView(MainActivity.getInstance());
			_adapterSet = new LoadMorePlaylistAdapter(_playlists);
			MainActivity.getInstance().showNativeAds(_listView, _adapterSet);
			_listView.setOnItemClickListener(this);
			_listView.setOnScrollListener(this);
			_listView.setId(AppUtils.generateViewId());
		}
		return _listView;
	}

	/**
	 * An empty set swaps the list for a "No Playlist found" view; a non-empty set swaps it back.
	 */
	public void setDataSource(Vector<PlaylistInfo2> dataSet) {
		if (dataSet.size() == 0) {
			_contentView.removeView(_listView);
			if (_viewNoItem == null) {
				_viewNoItem = AppUtils.createNoItem(_contentView, "No Playlist found");
			}
			_contentView.addView(_viewNoItem);
		} else {
			// Looking up the list by its id shows whether it is still attached after an earlier
			// empty result removed it, so it is not added twice.
			View v = _contentView.findViewById(_listView.getId());
			if (_viewNoItem != null)
				_contentView.removeView(_viewNoItem);
			if (v == null)
				_contentView.addView(_listView);
		}
		_playlists = dataSet;
		_adapterSet.setDataSource(_playlists);
		_adapterSet.notifyDataSetChanged();
	}

	private void resetDataSource() {
		if (_contentView == null)
			createMainView();
		// Scrolls back to the top so a new search does not start partway down the old results.
		_listView.setSelectionFromTop(0, 0);
		if (_viewNoItem != null)
			_contentView.removeView(_viewNoItem);
		_playlists = new Vector<>();
		_adapterSet.setDataSource(_playlists);
		_adapterSet.notifyDataSetChanged();
		_nextPageToken = "";
	}

	public void search(String query) {
		if (AppUtils.isNullOrEmpty(query) || _isLoading)
			return;
		_isLoading = true;
		resetDataSource();
		_nextPageToken = "";
		// The encoded query is kept in _query so that searchMore reuses it for later pages.
		_query = URLEncoder.encode(query);
		// The template takes the query, page token and page size in that order; the token is empty
		// for the first page.
		String url = String.format(
				AppStateManager.getSignal().youtubeSearchPlaylistApi, _query,
				_nextPageToken, AppConstants.PAGE_SIZE);
		AppUtils.download(downloadCompleted, url);
		showBusyAnimation();
	}

	public void searchMore() {
		// An empty token would fetch the first page again.
		if (_isLoading || AppUtils.isNullOrEmpty(_nextPageToken))
			return;
		_isLoading = true;
		String url = String.format( AppStateManager.getSignal().youtubeSearchPlaylistApi, _query, _nextPageToken, AppConstants.PAGE_SIZE);
		AppUtils.download(downloadCompleted, url);
	}

	private void loadPlaylistsInfo() {
		String playlistIds = "";
		for (PlaylistInfo2 p : _playlistsSearching) {
			// Joins the ids of this page, for example "a", "b", "c" becomes "a,b,c", with no
			// leading comma on the first id.
			playlistIds = playlistIds == "" ? p.id : playlistIds + "," + p.id;
		}
		String url = String.format(AppStateManager.getSignal().youtubeSearchPlaylistDetailsApi, playlistIds);
		AppUtils.download(downloadDetailsCompleted, url);
	}

	private void hideBusyAnimation() {
		BusyViewManager.getInstance().hideBusyAnimation(_contentView, _busyView);
	}

	private void showBusyAnimation() {
		// Stores the returned view so hideBusyAnimation removes the same instance.
		_busyView = BusyViewManager.getInstance().showBusyAnimation(_contentView, _busyView);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page once scrolling stops with the last row visible. The size and marker
		// checks skip this before any results exist and after the last page.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& _listView.getLastVisiblePosition() == _listView.getAdapter()
						.getCount() - 1) {
			if (_playlists.size() > 0 && _playlists.elementAt(_playlists.size() - 1) == null)
				searchMore();
		}

	}

	/**
	 * First step of a chain: parses the search page and stores the new token, then either ends the
	 * chain or starts the details download.
	 */
	private DownloadListener downloadCompleted = new DownloadListener() {
		@Override
		public void onEvent(Object sender, final int event, final int bytesRead,
				final Object data) {

			MainActivity.getInstance().runOnUiThread(new Runnable() {

				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void run() {

					if (event == 3) {
						try {
							byte[] bytes = (byte[]) data;
							String response = new String(bytes);
							KeyValuePair<String, Vector<PlaylistInfo2>> dataSet = YoutubeParser.getPlaylists(response);
							_nextPageToken = dataSet.getKey();
							_playlistsSearching = dataSet.getValue();
							// An empty page ends the chain here. The marker is dropped so
							// scrolling stops requesting more, and an empty list shows the no-item
							// view. Otherwise the flag and busy view stay set until the details
							// callback.
							if (_playlistsSearching.size() == 0) {
								if (_playlists.size() > 0
										&& _playlists.elementAt(_playlists
												.size() - 1) == null)
									_playlists.remove(_playlists.size() - 1);
								setDataSource(_playlists);
								hideBusyAnimation();
								_isLoading = false;
							} else
								loadPlaylistsInfo();
						} catch (Throwable t) {
							// Releases the flag after a parse failure so that later searches can
							// still run.
							AppUtils.showDebugTrace(t);
							hideBusyAnimation();
							_isLoading = false;
						}
					}

					// Events 9 and 10 end the chain and leave the list untouched.
					if (event == 9 || event == 10) {
						hideBusyAnimation();
						_isLoading = false;
					}
				}

			});
		}
	};

	/**
	 * Second step of a chain: fills in details for the pending page and appends it to the shown
	 * list.
	 */
	private DownloadListener downloadDetailsCompleted = new DownloadListener() {
		@Override
		public void onEvent(Object sender, final int event, final int bytesRead,
				final Object data) {

			MainActivity.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (event == 3) {
						try {
							byte[] bytes = (byte[]) data;
							String response = new String(bytes);
							YoutubeParser.populatePlaylistsInfo(_playlistsSearching, response);

							// The old marker is removed before appending so it stays only at the
							// very end. For example, [A,B,null] plus [C,D] with a token present
							// gives [A,B,C,D,null].
							if (_playlists.size() > 0
									&& _playlists.elementAt(_playlists.size() - 1) == null)
								_playlists.remove(_playlists.size() - 1);
							_playlists.addAll(_playlistsSearching);
							// a trailing null marks that more results can be loaded
							if (!AppUtils.isNullOrEmpty(_nextPageToken))
								_playlists.add(null);
							setDataSource(_playlists);
						} catch (Throwable t) {
							AppUtils.showDebugTrace(t);
						}
						// Placed outside the try, so the flag clears even when parsing fails.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlaylistInfo2 playlist = _playlists.elementAt((int) id);
		// The trailing null row is the load-more marker, so clicking it opens nothing.
		if (playlist != null) {
			SongListFragment2 fragment = SongListFragment2.newInstance(playlist);
			MainActivity.getInstance().launchFragment(fragment);
		}

	}

}
