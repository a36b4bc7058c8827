/*
 * Reuses one SearchChannelTabView kept on MainActivity each time the fragment's view is created,
 * so its state outlives the fragment's view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.music.MainActivity;
import com.music.main.SearchChannelTabView;

public class SearchChannelFragment extends Fragment {
	public SearchChannelTabView mSearchChannelTabView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (MainActivity.getInstance().mSearchChannelTabView == null) {
			MainActivity.getInstance().mSearchChannelTabView = new SearchChannelTabView(getActivity());
		} else {
			// A view can have only one parent, so the shared view is detached from its old
			// FrameLayout before it is returned again; the cast assumes that parent type.
			FrameLayout parent = (FrameLayout) MainActivity.getInstance().mSearchChannelTabView.getParent();
			if (parent != null) {
				parent.removeView(MainActivity.getInstance().mSearchChannelTabView);
			}
		}
		mSearchChannelTabView = MainActivity.getInstance().mSearchChannelTabView;
		return MainActivity.getInstance().mSearchChannelTabView;
	}
}
