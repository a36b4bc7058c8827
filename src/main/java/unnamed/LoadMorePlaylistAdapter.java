/*
 * Shows playlists with a loading row: when the vector's last element is null, the final position
 * shows a busy spinner, and every other row is drawn by the parent playlist adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class LoadMorePlaylistAdapter extends PlaylistAdapter2 {
    public LoadMorePlaylistAdapter(Vector<PlaylistInfo2> playlists) {
        super(playlists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
        int num_of_rows = _playlists.size();
        // Both tests are needed. For example, with five entries and a null at index 4, only
        // position 4 gets the spinner, while a non-null last entry renders normally.
        if ((position == num_of_rows - 1) && _playlists.lastElement() == null) {
            view = layoutInflater.inflate(R.layout.busy_progress, null);
        } else {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }
}
