/*
 * Shows one video's details above a list of its comments, which loads one page at a time as the
 * user scrolls. Opening or resetting the view downloads the details first; when they arrive, the
 * first parsed video fills the adapter and the first comment page is requested. Each page is
 * appended to the adapter's list, which keeps a trailing null row as a load-more marker while a
 * next page token exists. Download callbacks move to the UI thread, where two loading flags let
 * only one request of each kind run at a time.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.music.MainActivity;
import com.music.views.BusyView;
import com.musicforyoutube.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends Fragment implements AbsListView.OnScrollListener {

	public VideoInfo _videoInfo;
	private ViewGroup relativeLayoutContainer;
	ListView _listView;
	VideoInfoAdapter _adapterVideoInfo;
	private int _commentIndex = 1;
	private String _commentPageToken = ""; // v3
	private boolean _isLoadingDescription = false;
	private boolean _isLoadingComments = false;
	private BusyView _busyView;

	/**
	 * Event 3 carries the downloaded bytes, while events 9 and 10 only end the load. After
	 * successful details the busy animation stays up until the comments callback hides it.
	 */
	private DownloadListener downloadVideoDetailsCompleted = new DownloadListener() {

		@Override
		public void onEvent(Object sender, final int event, final int bytesRead, final Object data) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (event == 3) {
						try {
							Vector<VideoInfo> videoInfoList = YoutubeParser.getVideoList(
									new String((byte[]) data), true);
							if (videoInfoList.size() != 0) {
								_adapterVideoInfo.setDataSource(videoInfoList.elementAt(0));
								loadComments();
							} else {
								hideBusyAnimation();
							}

							_isLoadingDescription = false;
						} catch (Throwable e) {
							AppUtils.showDebugTrace(e);
							_isLoadingDescription = false;
							hideBusyAnimation();
						}

					}

					if (event == 9 || event == 10) {
						_isLoadingDescription = false;
						hideBusyAnimation();
					}
				}

			});

		}
	};

	/**
	 * The video travels in the arguments bundle as a Serializable, so onCreateView can read it
	 * back.
	 */
	public static VideoDetailFragment newInstance(VideoInfo videoInfo) {
		VideoDetailFragment fragment = new VideoDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("VideoInfo", videoInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		_videoInfo = (VideoInfo) args.getSerializable("VideoInfo");
		_listView = new ListView(MainActivity.getInstance());
		Vector<CommentInfo> dataSource = new Vector<CommentInfo>();
		_adapterVideoInfo = new VideoInfoAdapter(dataSource, _videoInfo);
		_listView.setAdapter(_adapterVideoInfo);
		_listView.setSmoothScrollbarEnabled(false);
		_listView.setDividerHeight(0);
		_listView.setOnScrollListener(this);
		relativeLayoutContainer = (ViewGroup) inflater.inflate(R.layout.container_view_player, null);
		showBusyAnimation();
		relativeLayoutContainer.addView(_listView);
		_commentIndex = 1;
		loadDescription();

		return relativeLayoutContainer;
	}

	/**
	 * Points the fragment at another video and clears the comment list and page token so the first
	 * page is fetched again, then reloads the details. If a details download is still running,
	 * loadDescription returns without making a new request.
	 */
	public void resetData(VideoInfo videoInfo) {
		_videoInfo = videoInfo;
		_commentIndex = 1;
		_commentPageToken = "";
		Vector<CommentInfo> dataSource = new Vector<CommentInfo>();
		_adapterVideoInfo.setDataSource(dataSource, videoInfo);
		_adapterVideoInfo.notifyDataSetChanged();
		loadDescription();

		showBusyAnimation();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// More comments load only after scrolling stops on a trailing null row, which is the
		// load-more marker.
		if (scrollState == SCROLL_STATE_IDLE) {
			if ((_listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1)
					&& (_listView.getAdapter().getCount() > 0)) {
				if (!(_listView.getAdapter().getItem(_listView.getAdapter().getCount() - 1) != null)) {
					loadComments();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	private void hideBusyAnimation() {
		BusyViewManager.getInstance().hideBusyAnimation(relativeLayoutContainer, _busyView);
	}

	private void showBusyAnimation() {
		_busyView = BusyViewManager.getInstance().showBusyAnimation(relativeLayoutContainer, _busyView);
	}

	/**
	 * The flag is cleared only by the callback, so a second call made before the callback fires is
	 * ignored.
	 */
	private void loadDescription() {
		if (_isLoadingDescription) {
			return;
		}

		_isLoadingDescription = true;
		AppUtils.download(downloadVideoDetailsCompleted, String.format(AppStateManager.getSignal().youtubeSearchApiDetailsUrl, _videoInfo.id));
	}

	/**
	 * An empty _commentPageToken requests the first page; later calls pass the token saved from
	 * the previous response.
	 */
	public void loadComments() {
		if (_isLoadingComments) {
			return;
		}

		_isLoadingComments = true;
		String url = String.format(AppStateManager.getSignal().youtubeVideoComments, _videoInfo.id,
				_commentPageToken);
		AppUtils.download(downloadCompletedComments, url);
	}

	private DownloadListener downloadCompletedComments = new DownloadListener() {

		@Override
		public void onEvent(Object sender, final int event, final int bytesRead, final Object data) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (event == 3) {
						try {
							// bytesRead is the number of valid bytes in the buffer, so only that
							// prefix is decoded.
							String jsonText = new String((byte[]) data, 0, bytesRead);
							JSONObject response = new JSONObject(jsonText);
							Vector<CommentInfo> commentList = new Vector<CommentInfo>();
							JSONArray items = response.getJSONArray("items");
							int nItems = items.length();
							for (int i = 0; i < nItems; i++) {
								JSONObject commentJSON = items.getJSONObject(i);
								CommentInfo commentInfo = PopulateCommentV3(commentJSON);
								if (commentInfo != null) {
									commentList.add(commentInfo);
								}
							}

							// A missing nextPageToken stores "", so no load-more row is added
							// below.
							if (response.has("nextPageToken")) {
								_commentPageToken = response.getString("nextPageToken");
							} else {
								_commentPageToken = "";
							}

							// remove null and add it later
							if (_adapterVideoInfo.mCommentList.size() > 0) {
								if (_adapterVideoInfo.mCommentList
										.get(_adapterVideoInfo.mCommentList.size() - 1) == null) {
									_adapterVideoInfo.mCommentList.remove(_adapterVideoInfo.mCommentList
											.size() - 1);
								}
							}

							// For example, rows [a, b, null] plus a page [c, d] that has a token
							// become [a, b, c, d, null]; without a token they become [a, b, c, d].
							// This keeps at most one marker, and it is always last.
							if (!AppUtils.isNullOrEmpty(_commentPageToken)) {
								commentList.add(null); // null for load more
							}

							_adapterVideoInfo.mCommentList.addAll(commentList);
							_adapterVideoInfo.notifyDataSetChanged();

						} catch (Throwable e) {
							// A failure while reading the items drops the whole page without
							// changing the token; the flag and the busy view are still reset
							// below.
							AppUtils.showDebugTrace(e);
						}

						_isLoadingComments = false;

						hideBusyAnimation();
					}

					if (event == 9 || event == 10) {
						hideBusyAnimation();
						_isLoadingComments = false;
					}
				}

			});

		}
	};

	/**
	 * Reads the nested snippet.topLevelComment.snippet object; these three lookups throw
	 * JSONException when a level is absent, which aborts the caller's whole page. textDisplay
	 * fills both title and content, and missing string fields become null.
	 */
	public static CommentInfo PopulateCommentV3(JSONObject commentJSON) throws JSONException {
		CommentInfo commentInfo = new CommentInfo();
		JSONObject snippet = commentJSON.getJSONObject("snippet");
		commentJSON = snippet.getJSONObject("topLevelComment");
		commentJSON = commentJSON.getJSONObject("snippet");

		try {
			commentInfo.userName = commentJSON.optString("authorDisplayName", null);
			commentInfo.title = commentJSON.optString("textDisplay", null);
			commentInfo.content = commentJSON.optString("textDisplay", null);
			commentInfo.modifiedDate = AppUtils.getDisplayDate(commentJSON.getString("publishedAt"));
		} catch (Throwable e) {
			// fields missing from the response are left unset
		}

		return commentInfo;
	}
}
