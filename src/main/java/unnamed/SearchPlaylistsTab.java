/*
 * Returns a playlists search view kept on MainActivity, so it is reused across fragment
 * recreation. It also stores the view in mSearchSetsTabView, which SearchFragment checks before
 * searching.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.music.MainActivity;
import com.music.main.SearchYoutubePlaylistsTabView;

public class SearchPlaylistsTab extends Fragment {
	public SearchYoutubePlaylistsTabView mSearchSetsTabView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (MainActivity.getInstance().mSearchYoutubePlaylistsTabView == null) {
			MainActivity.getInstance().mSearchYoutubePlaylistsTabView = new SearchYoutubePlaylistsTabView(
					getActivity());
		} else {
			// A reused view is detached from its old parent first, since a view can have only one
			// parent; the parent is assumed to be a FrameLayout.
			FrameLayout parentView = (FrameLayout) MainActivity.getInstance().mSearchYoutubePlaylistsTabView
					.getParent();
			if (parentView != null)
				parentView.removeView(MainActivity.getInstance().mSearchYoutubePlaylistsTabView);
		}
		this.mSearchSetsTabView = MainActivity.getInstance().mSearchYoutubePlaylistsTabView;
		return MainActivity.getInstance().mSearchYoutubePlaylistsTabView;
	}
}
