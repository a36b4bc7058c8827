/*
 * Binds a vector of playlist entries to list rows, each showing a title, thumbnail, author and
 * track count. The vector is held by reference and can be swapped with setDataSource, which
 * refreshes the list. Row views are inflated fresh on every call, and thumbnails are fetched
 * through one image loader per adapter.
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

public class PlaylistAdapter2 extends BaseAdapter {
    /**
     * Public so subclasses can inspect it for the trailing null placeholder; the caller's vector
     * is kept by reference, so outside changes show up after the next refresh.
     */
    public Vector<PlaylistInfo2> _playlists;
    ImageLoader imageLoader;

    public PlaylistAdapter2(Vector<PlaylistInfo2> playlists) {
        _playlists = playlists;
        // Built from the application context rather than the activity.
        imageLoader = new ImageLoader(MainActivity.getInstance().getApplicationContext());
    }

    public void setDataSource(Vector<PlaylistInfo2> playlists) {
        _playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Out-of-range positions yield a null view instead of throwing.
        if (position < _playlists.size()) {
            PlaylistInfo2 playlistInfo = _playlists.elementAt(position);
            LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
            // The convertView is ignored, so a new row is inflated for every position shown.
            view = layoutInflater.inflate(R.layout.row_youtube_playlist, null);
            ((TextView) view.findViewById(R.id.text_view_title)).setText(playlistInfo.title);
            ImageView coverView = (ImageView) view.findViewById(R.id.image_view_thumb);
            // With no URL, the image view keeps whatever its layout sets.
            if (!AppUtils.isNullOrEmpty(playlistInfo.thumbUrl)) {
                try {
                    imageLoader.display(playlistInfo.thumbUrl, coverView, R.drawable.cloud);
                } catch (Throwable e) {
                    // If loading throws anything, the cloud drawable is set as a background
                    // instead of being loaded as the image.
                    coverView.setBackgroundResource(R.drawable.cloud);
                }
            }

            ((TextView) view.findViewById(R.id.text_view_author)).setText(playlistInfo.userName);
            ((TextView) view.findViewById(R.id.text_view_num_songs)).setText(playlistInfo.getDisplayNumTracks());
        }
        return view;
    }

    @Override
    public int getCount() {
        return _playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return _playlists.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries move.
        return position;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
