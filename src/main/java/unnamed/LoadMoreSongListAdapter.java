/*
 * Song list for paged loading: a null last entry marks a pending page and is shown as a busy
 * spinner, and all other rows use the normal song row rendering of the parent adapter.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class LoadMoreSongListAdapter extends SongListAdapter {
    private static final String TAG = "AdapterSongLoadMore";

    public LoadMoreSongListAdapter(Vector<VideoInfo> songList) {
        // Uses the Normal list type and no event listener, so the action menus of these rows pass
        // a null listener.
        super(songList, AppConstants.ListType.Normal);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Log.i(TAG, "AdapterSongLoadMore Adapter Song Load More");
        LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
        int num_of_rows = _songList.size();
        // Only the final position with a null placeholder gets the spinner; a null anywhere else
        // reaches the parent and fails there.
        if ((position == num_of_rows - 1) && _songList.lastElement() == null) {
            view = layoutInflater.inflate(R.layout.busy_progress, null);
        } else {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }
}
