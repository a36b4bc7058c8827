/*
 * Reuses one SearchVideosTabView, kept on MainActivity as mSearchTracksTabView, each time the
 * fragment's view is created, so its search state outlives the fragment's view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.music.MainActivity;
import com.music.main.SearchVideosTabView;

public class SearchVideosFragment extends Fragment {
    public SearchVideosTabView mSearchTracksTabView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (MainActivity.getInstance().mSearchTracksTabView == null) {
            MainActivity.getInstance().mSearchTracksTabView = new SearchVideosTabView(getActivity());
        } else {
            // The shared view is removed from its previous FrameLayout parent first, because a
            // view cannot be added to a second parent.
            FrameLayout parent = (FrameLayout) MainActivity.getInstance().mSearchTracksTabView.getParent();
            if (parent != null) {
                parent.removeView(MainActivity.getInstance().mSearchTracksTabView);
            }
        }
        mSearchTracksTabView = MainActivity.getInstance().mSearchTracksTabView;
        return MainActivity.getInstance().mSearchTracksTabView;
    }
}
