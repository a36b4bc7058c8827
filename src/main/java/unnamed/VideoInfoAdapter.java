/*
 * Builds a video detail list: position 0 is an info panel, position 1 is a comment header, and
 * later positions are comments. A null last comment marks a pending page and is shown as a busy
 * spinner. The info panel is rebuilt on each draw and kept in a field, so that setDataSource with
 * a single video and resetVideoInfo can update its title and details between redraws. A collapse
 * arrow toggles the description and forces a full redraw.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class VideoInfoAdapter extends BaseAdapter {
    private static final String TAG = "AdapterVideoInfo";
    public Vector<CommentInfo> mCommentList;
    /**
     * Expansion state of the description; it survives the info panel being rebuilt because each
     * build reads it.
     */
    private boolean _isExpand;
    private VideoInfo _videoInfo;
    /**
     * The last info panel built for position 0; it stays null until that row is first drawn.
     */
    private View _view;
    private boolean _isDescriptionLoaded = false;
    /**
     * Detailed video data loaded after the basic one; while it is null the panel shows only the
     * title.
     */
    private VideoInfo _videoInfoNew;

    public VideoInfoAdapter(Vector<CommentInfo> commentList, VideoInfo videoInfo) {
        mCommentList = commentList;
        _videoInfo = videoInfo;
        _isExpand = false;
    }

    /**
     * Clears the detailed data, so the next build of position 0 shows the title alone with the
     * details hidden.
     */
    public void setDataSource(Vector<CommentInfo> commentList, VideoInfo videoInfo) {
        _videoInfo = videoInfo;
        _videoInfoNew = null;
        mCommentList = commentList;
    }

    /**
     * Updates the current panel at once without a list refresh; if no panel exists yet, it is
     * applied when position 0 is next drawn.
     */
    public void setDataSource(VideoInfo videoInfo) {
        _videoInfoNew = videoInfo;
        bindVideoInfo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
        if (position == 0) {
            // A new panel is built every time position 0 is requested, replacing the one held in
            // _view.
            _view = createInfoView();
            bindVideoInfo();
            view = _view;
        } else if (position == 1) {
            view = layoutInflater.inflate(R.layout.comment_header, null);
        } else {
            int commentCount = mCommentList.size();
            // The spinner case is the last row only. For example, three comments with the last
            // null give a count of 5; position 4 gives 4 - 1 == 3 and shows the spinner, while
            // positions 2 and 3 show comments 0 and 1.
            if ((position - 1 == commentCount) && mCommentList.lastElement() == null) {
                view = layoutInflater.inflate(R.layout.busy_progress, null);
            } else {
                // Subtracting 2 skips the info panel and the header rows.
                CommentInfo commentInfo = mCommentList.get(position - 2);
                view = layoutInflater.inflate(R.layout.row_comment, null);
                ((TextView) view.findViewById(R.id.text_view_title)).setText(commentInfo.userName);
                ((TextView) view.findViewById(R.id.text_view_time)).setText(commentInfo.modifiedDate);
                ((TextView) view.findViewById(R.id.text_view_content)).setText(commentInfo.content);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // Two extra rows for the info panel and the header, so an empty comment list still gives
        // 2.
        return mCommentList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        // The info and header rows, and any position past the comments, return null instead of
        // throwing.
        if ((position - 2 >= 0) && mCommentList.size() > (position - 2)) {
            object = mCommentList.elementAt(position - 2);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private View createInfoView() {
        View view;
        // The download-enabled setting picks the layout and also decides whether the download icon
        // below gets a listener.
        view = MainActivity.getInstance().getLayoutInflater().inflate(AppStateManager.getVersionInfo().EnableDownload ? R.layout.player_song_download_details : R.layout.player_song_details, null);
        ViewGroup actionLayout = ((ViewGroup) view.findViewById(R.id.layout_action));
        ViewGroup descLayout = (ViewGroup) view.findViewById(R.id.layout_description);
        // Reapplies the saved expansion state, because the panel is rebuilt from its layout each
        // time.
        descLayout.setVisibility(_isExpand ? View.VISIBLE : View.GONE);
        ((ImageView) view.findViewById(R.id.image_view_action)).setImageResource(_isExpand ? R.drawable.arrow_up : R.drawable.arrow_down);
        if (AppStateManager.getVersionInfo().EnableDownload) {
            ((ImageView) view.findViewById(R.id.image_download_action)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the basic video info held when the icon is clicked, not the detailed
                    // one.
                    DownloadHelper.showDownloadConfirmation(_videoInfo);
                }
            });
        }
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isExpand = !_isExpand;
                // The redraw calls getView for position 0 again, which rebuilds the panel with the
                // toggled state.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private void bindVideoInfo() {
        if (_view != null) {
            TextView title = ((TextView) _view.findViewById(R.id.text_view_title));
            ViewGroup layoutDetails = ((ViewGroup) _view.findViewById(R.id.layout_details));
            // When detailed data is present, it fills likes, views, description and author, and
            // the details become visible.
            if (_videoInfoNew != null) {
                title.setText(_videoInfoNew.getTitle());
                ((TextView) _view.findViewById(R.id.text_view_num_likes)).setText(AppUtils.getDisplayLikes(_videoInfoNew.numLikes));
                ((TextView) _view.findViewById(R.id.text_view_num_plays)).setText(AppUtils.getDisplayViews(_videoInfoNew.totalView));
                ((TextView) _view.findViewById(R.id.text_view_description)).setText(_videoInfoNew.description);
                ((TextView) _view.findViewById(R.id.text_view_author)).setText(_videoInfoNew.authorName);
                layoutDetails.setVisibility(View.VISIBLE);
            } else {
                title.setText(_videoInfo.getTitle());
                // INVISIBLE keeps the space of the details block while hiding it, unlike the GONE
                // used in resetVideoInfo.
                layoutDetails.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void resetVideoInfo() {
        // Does nothing unless a panel exists and detailed data was applied.
        if ((_view != null) && (_videoInfoNew != null)) {
            ViewGroup layoutDetails = ((ViewGroup) _view.findViewById(R.id.layout_details));
            // GONE removes the details block from the layout entirely, then the basic title is
            // restored.
            layoutDetails.setVisibility(View.GONE);
            ((TextView) _view.findViewById(R.id.text_view_title)).setText(_videoInfo.getTitle());
            _videoInfoNew = null;
        }
    }
}
