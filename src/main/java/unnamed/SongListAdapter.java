/*
 * Binds a vector of songs to list rows, choosing between two row layouts per song. Songs flagged
 * as iTunes songs show title, artist and genre; other songs show title, likes, views, duration and
 * author. In both layouts the action icon carries its song as a view tag and opens a shared action
 * menu with the adapter's list type and optional event listener. The vector is held by reference,
 * and setDataSource swaps it and refreshes the list.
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

public class SongListAdapter extends BaseAdapter {
    private static final String TAG = "AdapterSong";
    /**
     * Public so the load-more subclass can check for a trailing null placeholder.
     */
    public Vector<VideoInfo> _songList;
    public ImageLoader imageLoader;
    /**
     * Passed to the action menu so the offered actions can depend on which list the row belongs
     * to.
     */
    private AppConstants.ListType _songListType;
    /**
     * Stays null when the two-argument constructor is used, and is forwarded to the action menu as
     * null.
     */
    private SongEventListener _eventListener;

    public SongListAdapter(Vector<VideoInfo> songList, AppConstants.ListType songListType) {
        _songList = songList;
        _songListType = songListType;
        imageLoader = new ImageLoader(MainActivity.getInstance().getApplicationContext());
    }

    /**
     * Same as the two-argument constructor, but also stores a listener that receives the menu's
     * song events.
     */
    public SongListAdapter(Vector<VideoInfo> songList, AppConstants.ListType songListType, SongEventListener eventListener) {
        _songList = songList;
        _songListType = songListType;
        _eventListener = eventListener;
        imageLoader = new ImageLoader(MainActivity.getInstance().getApplicationContext());
    }

    /**
     * Replaces the vector reference and asks the list to redraw every row.
     */
    public void setDataSource(Vector<VideoInfo> songList) {
        _songList = songList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Positions at or past the end return a null view rather than throwing.
        if (position < _songList.size()) {
            final VideoInfo songInfo = _songList.elementAt(position);
            LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
            // The flag picks the layout, so iTunes rows never show play counts or duration, and
            // other rows never show genre.
            if (songInfo.getIsItunesSong()) {
                view = layoutInflater.inflate(R.layout.row_song_itunes, null);
                ((TextView) view.findViewById(R.id.text_view_title)).setText(songInfo.title);
                ImageView coverView = (ImageView) view.findViewById(R.id.image_view_thumb);
                // The thumbnail URL is passed even when empty; the cloud drawable is given to the
                // loader as the fallback image.
                imageLoader.display(songInfo.thumbnailUrl, coverView, R.drawable.cloud);
                ((TextView) view.findViewById(R.id.text_view_author)).setText(songInfo.artist);
                ((TextView) view.findViewById(R.id.text_view_genre)).setText(songInfo.genre);

                ImageView imageViewAction = (ImageView) view.findViewById(R.id.image_view_action);
                // The song is stored on the icon so the click handler, which only receives the
                // view, can find which song the menu is for.
                imageViewAction.setTag(songInfo);
                imageViewAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the adapter's fields at click time, not values captured when the
                        // row was bound.
                        AppStateManager.showActionMenu(v, _songListType, _eventListener);
                    }
                });
            } else {
                view = layoutInflater.inflate(R.layout.row_song, null);
                ((TextView) view.findViewById(R.id.text_view_title)).setText(songInfo.getTitle());
                ImageView coverView = (ImageView) view.findViewById(R.id.image_view_thumb);
                // Same fallback image as the iTunes branch.
                imageLoader.display(songInfo.thumbnailUrl, coverView, R.drawable.cloud);
                ((TextView) view.findViewById(R.id.text_view_num_likes)).setText(AppUtils.getDisplayLikes(songInfo.numLikes));
                ((TextView) view.findViewById(R.id.text_view_num_plays)).setText(AppUtils.getDisplayViews(songInfo.totalView));
                ((TextView) view.findViewById(R.id.text_view_time)).setText(BitmapFileUtils.secondToStringWithTrim((int) (songInfo.duration)));

                ((TextView) view.findViewById(R.id.text_view_author)).setText(songInfo.authorName);


                ImageView imageViewAction = (ImageView) view.findViewById(R.id.image_view_action);
                // Same tagging as the iTunes branch, needed for the shared action menu.
                imageViewAction.setTag(songInfo);
                imageViewAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppStateManager.showActionMenu(v, _songListType, _eventListener);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return _songList.size();
    }

    @Override
    public Object getItem(int position) {
        return _songList.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when songs are inserted or removed.
        return position;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
