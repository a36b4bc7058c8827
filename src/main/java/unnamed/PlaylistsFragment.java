/*
 * Shows the playlists view with the storage mode from the "PlaylistTypeParam" argument, or a null
 * mode when that argument is missing.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.MainActivity;
import com.music.main.PlaylistView;

public class PlaylistsFragment extends TitledFragment {
    public PlaylistView mPlaylistView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConstants.StorageMode storageMode = null;
        if (getArguments() != null && getArguments().containsKey("PlaylistTypeParam")) {
            // The int is used as an index into StorageMode.values(); a value outside 0 to length-1
            // throws.
            storageMode = AppConstants.StorageMode.values()[getArguments().getInt("PlaylistTypeParam")];
        }
        mPlaylistView = new PlaylistView(MainActivity.getInstance(), storageMode);
        setTitle("Playlists");
        return mPlaylistView;
    }
}
