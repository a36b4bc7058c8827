/*
 * Shows video search results in a list and loads them a page at a time, each page through two
 * chained downloads. search resets the list and requests a page of videos, downloadCompleted
 * parses it and loadVideosInfo asks for their details, and downloadVideoDetailsCompleted fills
 * them in and appends only the available ones. _isLoading guards the whole chain, and a trailing
 * null in _songList marks that another page exists, which scrolling to the end fetches through
 * searchMore. Tapping a row stores the list as the playing queue and starts playback.
 */
package com.music.main;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.music.MainActivity;
import com.music.views.BusyView;

import java.net.URLEncoder;
import java.util.Vector;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.KeyValuePair;
import unnamed.PlayingInfo;
import unnamed.VideoInfo;
import unnamed.BusyViewManager;
import unnamed.AppStateManager;
import unnamed.YoutubeParser;
import unnamed.LoadMoreSongListAdapter;
import unnamed.SongListAdapter;
import unnamed.DownloadListener;

public class SearchVideosTabView extends FrameLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    ListView _listView;
    SongListAdapter _adapterSong;
    private FrameLayout _contentView;
    View _viewNoItem;

    /**
     * Token for the next page; empty means none is known.
     */
    private String _nextPageToken = "";
    /**
     * Rows shown by the adapter, ending with a null marker while another page can be fetched.
     */
    private Vector<VideoInfo> _songList = new Vector<VideoInfo>();
    /**
     * The page just fetched, kept between the search request and the details request.
     */
    private Vector<VideoInfo> _songListSearching = new Vector<VideoInfo>();
    private BusyView _busyView;
    String _query;
    public boolean mIsSearched = false;
    /**
     * Set from search or searchMore until the last callback of that request, or a failure, clears
     * it.
     */
    private boolean _isLoading = false;

    public SearchVideosTabView(Context context) {
        super(context);

        // _contentView is still null here, so the layout is built once at construction.
        if (_contentView == null) {
            createMainView();
        }

        addView(_contentView);
    }

    private void createMainView() {
        FrameLayout rl = new FrameLayout(MainActivity.getInstance());
        rl.addView(createView());
        _contentView = rl;
    }

    public View createView() {
        // Each call builds a new ListView and adapter and stores them in the fields.
        _listView = new ListView(MainActivity.getInstance());
        _adapterSong = new LoadMoreSongListAdapter(_songList);
        MainActivity.getInstance().showNativeAds(_listView, _adapterSong);
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(this);
        // The generated id lets setDataSource find whether the list is still attached.
        _listView.setId(AppUtils.generateViewId());

        return _listView;
    }

    /**
     * An empty vector replaces the list with a "No Video found" view created once; a non-empty one
     * removes that view and re-adds the list when findViewById misses it.
     */
    public void setDataSource(Vector<VideoInfo> listSongs) {
        if (listSongs.size() == 0) {
            _contentView.removeView(_listView);

            if (_viewNoItem == null) {
                _viewNoItem = AppUtils.createNoItem(_contentView, "No Video found");
            }

            _contentView.addView(_viewNoItem);
        }
        else {
            View view = _contentView.findViewById(_listView.getId());
            if (_viewNoItem != null) {
                _contentView.removeView(_viewNoItem);
            }

            if (view == null) {
                _contentView.addView(_listView);
            }
        }

        // The caller's vector itself becomes _songList, so later appends change the rows the
        // adapter shows.
        _songList = listSongs;

        _adapterSong.setDataSource(_songList);
        _adapterSong.notifyDataSetChanged();
    }

    /**
     * Clears the rows, scroll position, no-item view and page token; the loading flag is left as
     * search has just set it.
     */
    private void resetDataSource() {
        if (_contentView == null) {
            createMainView();
        }

        _listView.setSelectionFromTop(0, 0);
        if (_viewNoItem != null) {
            _contentView.removeView(_viewNoItem);
        }

        _songList = new Vector<VideoInfo>();
        _adapterSong.setDataSource(_songList);
        _adapterSong.notifyDataSetChanged();

        _nextPageToken = "";
    }

    private DownloadListener downloadCompleted = new DownloadListener() {
        @Override
        public void onEvent(Object sender, final int event, final int bytesRead, final Object data) {

            // Posted to the UI thread so lists, views and the loading flag change only there.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Event 3 carries the response bytes; events 9 and 10 only end loading.
                    if (event == 3)
                    {
                        try {
                            String apiResponse = new String((byte[])data);
                            KeyValuePair<String, Vector<VideoInfo>> result = YoutubeParser.getVideos(apiResponse);
                            _songListSearching = result.getValue();
                            _nextPageToken = result.getKey();
                            if (_songListSearching.size() == 0) {
                                // An empty page ends paging, so the old marker goes; e.g. [a, b,
                                // null] becomes [a, b].
                                if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
                                    _songList.remove(_songList.size() - 1);
                                }
                                setDataSource(_songList);
                                hideBusyAnimation();
                                _isLoading = false;
                                return;
                            }
                            // Loading stays set until the details callback finishes.
                            loadVideosInfo();
                        } catch (Throwable e) {
                            AppUtils.showDebugTrace(e);
                            hideBusyAnimation();
                            _isLoading = false;
                        }
                    }
                    if (event == 9 || event == 10)
                    {
                        hideBusyAnimation();
                        _isLoading = false;
                    }
                }
            });
        }
    };

    private DownloadListener downloadVideoDetailsCompleted = new DownloadListener() {
        @Override
        public void onEvent(Object sender, final int event, final int bytesRead, final Object data) {

            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event == 3)
                    {
                        try {
                            String apiResponse = new String((byte[])data);
                            YoutubeParser.populateVideosInfo(_songListSearching, apiResponse);

                            // The old marker is removed so new videos follow the last real one;
                            // e.g. [a, null] plus [b, c] gives [a, b, c, null] while a token
                            // remains.
                            if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
                                _songList.remove(_songList.size() - 1);
                            }
                            // Only videos returned by getAvailableVideos are added, so a page can
                            // add fewer rows than the search returned.
                            _songList.addAll(YoutubeParser.getAvailableVideos(_songListSearching));
                            // a trailing null entry marks that another page can be loaded
                            if (!AppUtils.isNullOrEmpty(_nextPageToken)) {
                                _songList.add(null);
                            }
                            setDataSource(_songList);
                        } catch (Throwable e) {
                            AppUtils.showDebugTrace(e);
                        }

                        // Reached after success and after a caught failure alike.
                        hideBusyAnimation();
                        _isLoading = false;
                    }
                    if (event == 9 || event == 10)
                    {
                        hideBusyAnimation();
                        _isLoading = false;
                    }
                }
            });
        }
    };

    public void search(String query) {
        if (AppUtils.isNullOrEmpty(query)) return;

        // Set before resetDataSource so no second search can start while this one runs.
        if (_isLoading) return;
        _isLoading = true;

        resetDataSource();
        _query = URLEncoder.encode(query);
        // resetDataSource has just emptied the token, so this asks for the first page; the format
        // gets query, token and page size in that order.
        String urlSearch = String.format(AppStateManager.getSignal().youtubeSearchApiUrl, _query, _nextPageToken, AppConstants.PAGE_SIZE);
        AppUtils.download(downloadCompleted, urlSearch);

        showBusyAnimation();
    }

    /**
     * Asks for the next page of the stored query; results are appended through the same callbacks,
     * with no reset and no busy view.
     */
    public void searchMore() {
        // An empty token would fetch the first page again.
        if (_isLoading || AppUtils.isNullOrEmpty(_nextPageToken)) return;
        _isLoading = true;

        String urlSearch = String.format(AppStateManager.getSignal().youtubeSearchApiUrl, _query, _nextPageToken, AppConstants.PAGE_SIZE);
        AppUtils.download(downloadCompleted, urlSearch);
    }

    /**
     * Joins the page's video ids with commas for one details request; e.g. a, b, c give "a,b,c".
     */
    private void loadVideosInfo() {
        String videoIds = "";
        for (VideoInfo videoInfo : _songListSearching) {
            videoIds = videoIds == "" ? videoInfo.id : videoIds + "," + videoInfo.id;
        }

        String urlDetails = String.format(AppStateManager.getSignal().youtubeSearchApiDetailsUrl, videoIds);
        AppUtils.download(downloadVideoDetailsCompleted, urlDetails);
    }

    private void hideBusyAnimation() {
        BusyViewManager.getInstance().hideBusyAnimation(_contentView, _busyView);
    }

    private void showBusyAnimation() {
        // The returned view is stored so hideBusyAnimation hides that same one.
        _busyView = BusyViewManager.getInstance().showBusyAnimation(_contentView, _busyView);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        PlayingInfo playingInfo = new PlayingInfo();
        // The row id is used as the index into _songList.
        playingInfo.currentSongInfo = _songList.elementAt((int)id);
        // A separate vector is filled, so dropping the marker below leaves the shown list
        // unchanged.
        playingInfo.playingSongList = new Vector<VideoInfo>();
        playingInfo.playingSongList.addAll(_songList);

        if (playingInfo.playingSongList.size() > 0 && playingInfo.playingSongList.elementAt(playingInfo.playingSongList.size() - 1) == null) {
            playingInfo.playingSongList.remove(playingInfo.playingSongList.size() - 1);
        }
        // The queue is stored globally before playback starts.
        AppStateManager.playingInfo = playingInfo;

        MainActivity.getInstance().play(playingInfo.currentSongInfo, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fetches the next page once scrolling stops on the adapter's last row and the list ends
        // with the marker.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && _listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1 && _songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
            searchMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
