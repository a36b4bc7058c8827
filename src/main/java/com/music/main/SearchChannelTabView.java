/*
 * Shows channel search results in a list and loads them a page at a time, each page through two
 * chained downloads. search resets the list and requests a page of channels, downloadCompleted
 * parses it and loadChannelsInfo asks for details of those channels, and downloadDetailsCompleted
 * fills them in and appends them. The _isLoading flag spans the whole chain, so a new search or
 * next page cannot start until the last callback clears it. A trailing null in _channelList marks
 * that another page exists, and scrolling to that row calls searchMore; tapping a channel opens
 * its song list.
 */
package com.music.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.music.MainActivity;
import com.music.views.BusyView;

import java.net.URLEncoder;
import java.util.Vector;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ChannelInfo;
import unnamed.KeyValuePair;
import unnamed.BusyViewManager;
import unnamed.AppStateManager;
import unnamed.SongListFragment2;
import unnamed.YoutubeParser;
import unnamed.ChannelAdapter;
import unnamed.ChannelLoadingAdapter;
import unnamed.DownloadListener;

public class SearchChannelTabView extends FrameLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    ListView _listView;
    ChannelAdapter _adapterChannel;
    private RelativeLayout _contentView;
    View _viewNoItem;

    /**
     * Token returned with the last page; empty means no further page is known, and search and
     * resetDataSource set it back to empty.
     */
    private String _nextPageToken = "";
    /**
     * Rows given to the adapter; while another page can be fetched its last element is null, the
     * marker checked by the callbacks, the scroll handler and onItemClick.
     */
    private Vector<ChannelInfo> _channelList = new Vector<ChannelInfo>();
    /**
     * Holds the page just fetched between the two requests, so the details callback can fill those
     * channels before appending them.
     */
    private Vector<ChannelInfo> _channelListSearching = new Vector<ChannelInfo>();
    private BusyView _busyView;
    String _query;
    public boolean mIsSearched;
    /**
     * Set from the first request of a search or next page until its last callback, or any failure,
     * clears it; search and searchMore return early while it is set.
     */
    private boolean _isLoading = false;

    public SearchChannelTabView(Context context) {
        super(context);

        // _contentView is not yet set when the constructor runs, so the layout is built here once
        // and then wrapped by this FrameLayout.
        if (_contentView == null) {
            createMainView();
        }

        addView(_contentView);
    }

    private void createMainView() {
        RelativeLayout rl = new RelativeLayout(MainActivity.getInstance());
        rl.addView(createView());
        _contentView = rl;
        _contentView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public View createView() {
        // The list and its adapter are made only once; later calls return the same ListView.
        if (_listView == null) {
            _listView = new ListView(MainActivity.getInstance());
            _adapterChannel = new ChannelLoadingAdapter(_channelList);
            MainActivity.getInstance().showNativeAds(_listView, _adapterChannel);
            // Both listeners are this view, so taps and paging run through onItemClick and
            // onScrollStateChanged below.
            _listView.setOnItemClickListener(this);
            _listView.setOnScrollListener(this);
            // The generated id lets setDataSource check whether the list is still attached to the
            // content view.
            _listView.setId(AppUtils.generateViewId());
        }

        return _listView;
    }

    /**
     * An empty vector swaps the list for a "No Channel found" view that is created once and kept;
     * a non-empty one removes that view and re-adds the list if findViewById no longer finds it.
     */
    public void setDataSource(Vector<ChannelInfo> listChannels) {
        if (listChannels.size() == 0) {
            _contentView.removeView(_listView);

            if (_viewNoItem == null) {
                _viewNoItem = AppUtils.createNoItem(_contentView, "No Channel found");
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

        // _channelList becomes the caller's vector itself, so the callbacks below keep appending
        // to the rows the adapter shows.
        _channelList = listChannels;

        _adapterChannel.setDataSource(_channelList);
        _adapterChannel.notifyDataSetChanged();
    }

    /**
     * Prepares for a new search: scrolls to the top, drops the no-item view, gives the adapter a
     * fresh empty vector and clears the token and loading flag.
     */
    private void resetDataSource() {
        if (_contentView == null) {
            createMainView();
        }

        _listView.setSelectionFromTop(0, 0);
        if (_viewNoItem != null) {
            _contentView.removeView(_viewNoItem);
        }

        _channelList = new Vector<ChannelInfo>();
        _adapterChannel.setDataSource(_channelList);
        _adapterChannel.notifyDataSetChanged();

        _nextPageToken = "";

        _isLoading = false;
    }

    private DownloadListener downloadCompleted = new DownloadListener() {
        @Override
        public void onEvent(Object sender, final int event, final int bytesRead, final Object data) {

            // The work is posted to the UI thread, so the lists, views and loading flag are
            // changed only there.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For event 3 the data is read as the response bytes; events 9 and 10 only end
                    // loading.
                    if (event == 3)
                    {
                        try {
                            String apiResponse = new String((byte[])data);
                            KeyValuePair<String, Vector<ChannelInfo>> result = YoutubeParser.getChannels(apiResponse);
                            _nextPageToken = result.getKey();
                            _channelListSearching = result.getValue();
                            if (_channelListSearching.size() == 0) {
                                // A page with no channels means nothing more to show, so the
                                // marker left by the previous page is dropped; e.g. [a, b, null]
                                // becomes [a, b].
                                if (_channelList.size() > 0 && _channelList.elementAt(_channelList.size() - 1) == null) {
                                    _channelList.remove(_channelList.size() - 1);
                                }
                                setDataSource(_channelList);
                                hideBusyAnimation();
                                _isLoading = false;
                                return;
                            }
                            // Loading stays set here; the details callback clears it.
                            loadChannelsInfo();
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

    private DownloadListener downloadDetailsCompleted = new DownloadListener() {
        @Override
        public void onEvent(Object sender, final int event, final int bytesRead, final Object data) {

            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event == 3)
                    {
                        try {
                            String apiResponse = new String((byte[])data);
                            YoutubeParser.populateChannelsInfo(_channelListSearching, apiResponse);

                            // The old marker is removed first so the new page follows the last
                            // real channel; e.g. [a, b, null] plus [c, d] gives [a, b, c, d, null]
                            // with a non-empty token and [a, b, c, d] with an empty one.
                            if (_channelList.size() > 0 && _channelList.elementAt(_channelList.size() - 1) == null) {
                                _channelList.remove(_channelList.size() - 1);
                            }
                            _channelList.addAll(_channelListSearching);
                            // a trailing null entry marks that another page can be loaded
                            if (!AppUtils.isNullOrEmpty(_nextPageToken)) {
                                _channelList.add(null);
                            }
                            setDataSource(_channelList);
                        } catch (Throwable e) {
                            AppUtils.showDebugTrace(e);
                        }

                        // Reached after both success and a caught failure.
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
        // Empty queries are ignored, as is any call while a page is still loading.
        if (AppUtils.isNullOrEmpty(query)) return;

        if (_isLoading) return;

        // Reset first: it clears the loading flag, which must then stay set for this search.
        resetDataSource();
        _isLoading = true;
        _nextPageToken = "";
        // The encoded query is kept so searchMore asks for later pages of the same search.
        _query = URLEncoder.encode(query);
        // The format string is filled with the query, page token and page size, in that order.
        String urlSearch = String.format(AppStateManager.getSignal().youtubeSearchChannelApi, _query, _nextPageToken, AppConstants.PAGE_SIZE);
        AppUtils.download(downloadCompleted, urlSearch);

        showBusyAnimation();
    }

    /**
     * Fetches the next page of the current query; the result goes through the same two callbacks
     * and is appended, without resetting the list or showing the busy view.
     */
    public void searchMore() {
        // An empty token would fetch the first page again.
        if (_isLoading || AppUtils.isNullOrEmpty(_nextPageToken)) return;
        _isLoading = true;

        String urlSearch = String.format(AppStateManager.getSignal().youtubeSearchChannelApi, _query, _nextPageToken, AppConstants.PAGE_SIZE);
        AppUtils.download(downloadCompleted, urlSearch);
    }

    /**
     * Joins the page's channel ids with commas into one details request; e.g. ids a, b and c give
     * "a,b,c".
     */
    private void loadChannelsInfo() {
        String channelIds = "";
        for (ChannelInfo channelInfo : _channelListSearching) {
            channelIds = channelIds == "" ? channelInfo.id : channelIds + "," + channelInfo.id;
        }

        String urlDetails = String.format(AppStateManager.getSignal().youtubeSearchChannelDetailsApi, channelIds);
        AppUtils.download(downloadDetailsCompleted, urlDetails);
    }

    private void hideBusyAnimation() {
        BusyViewManager.getInstance().hideBusyAnimation(_contentView, _busyView);
    }

    private void showBusyAnimation() {
        // The returned view is kept so hideBusyAnimation can pass the same one back.
        _busyView = BusyViewManager.getInstance().showBusyAnimation(_contentView, _busyView);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row id is used as the index into _channelList; a null there is the paging marker and
        // opens nothing.
        ChannelInfo channelInfo = _channelList.elementAt((int)id);
        if (channelInfo == null) return;
        SongListFragment2 fragment = SongListFragment2.newInstance(channelInfo);
        MainActivity.getInstance().launchFragment(fragment);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for the next page when scrolling stops on the adapter's last row and the list ends
        // with the marker.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && _listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1 && _channelList.size() > 0 && _channelList.elementAt(_channelList.size() - 1) == null) {
            searchMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
