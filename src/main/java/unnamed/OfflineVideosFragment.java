/*
 * Lists the videos saved offline and starts playback from a tapped row. The list is read from
 * OfflineStore when the view is built and again in refreshData. A tap makes the whole stored list
 * the playing queue in AppStateManager.playingInfo before MainActivity is asked to play.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class OfflineVideosFragment extends TitledFragment implements AdapterView.OnItemClickListener {

	private RelativeLayout containerView;
	private AllSongsAdapter _adapter;
	private Vector<VideoInfo> _songList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		containerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.container_view,
				null);

		containerView.addView(createView());
		containerView.setBackgroundColor(Color.WHITE);
		containerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setTitle("Offline Videos");
		return containerView;
	}

	/**
	 * An empty store yields a "No Video" placeholder and leaves _adapter null, so refreshData
	 * cannot fill this view later.
	 */
	private View createView() {
		View view = null;
		_songList = OfflineStore.getListOffline();
		if (_songList.size() == 0) {
			view = AppUtils.createNoItem(containerView, "No Video");
		} else {
			ListView listView = new ListView(getActivity());
			view = listView;
			_adapter = new AllSongsAdapter(_songList);
			MainActivity.getInstance().showNativeAds(listView, _adapter);
			listView.setOnItemClickListener(this);
		}

		return view;
	}

	public void refreshData() {
		_songList = OfflineStore.getListOffline();
		if (_adapter != null) {
			// An empty reload leaves the adapter's current rows in place, even though _songList
			// itself has already been replaced.
			if (_songList.size() > 0) {
				_adapter.setDataSource(_songList);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View arg1, int index, long itemId) {
		PlayingInfo playingInfo = new PlayingInfo();
		// itemId, not the row position, is used as the index into _songList.
		playingInfo.currentSongInfo = _songList.elementAt((int) itemId);
		playingInfo.playingSongList = _songList;
		AppStateManager.playingInfo = playingInfo;
		MainActivity.getInstance().play(playingInfo.currentSongInfo, true, true);
	}
}
