/*
 * Shows the songs of one playlist from the "PlaylistInfo" argument: a "No Video" placeholder when
 * the playlist is empty, otherwise a list with native ads. Tapping a row plays from this list. A
 * REMOVE event from the adapter deletes the song through PlaylistManager, refreshes the main
 * activity's playlists and reloads the list.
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
import com.music.views.BusyView;
import com.musicforyoutube.R;

import java.util.Vector;

public class PlaylistDetailFragment extends TitledFragment implements AdapterView.OnItemClickListener, SongEventListener {
	private Vector<VideoInfo> _songList;
	private RelativeLayout containerView;
	private SongListAdapter _adapterSong;
	private PlaylistInfo _playlistInfo;
	private BusyView _busyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		containerView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.container_view, null);
		// Without the argument the empty container is returned and no title is set.
		if (getArguments() != null && getArguments().containsKey("PlaylistInfo")) {
			_playlistInfo = (PlaylistInfo) getArguments().getSerializable("PlaylistInfo");
			setTitle(_playlistInfo.name);
			// The inner call builds the content view; the outer overload puts it in place of
			// whatever the container held.
			createView(createView());
			containerView.setBackgroundColor(Color.WHITE);
			containerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
		return containerView;
	}

	private void createView(View view) {
		containerView.removeAllViews();
		containerView.addView(view);
	}

	private View createView() {
		View view = null;
		_songList = _playlistInfo.songList;
		if (_songList.size() == 0) {
			view = AppUtils.createNoItem(containerView, "No Video");
		} else {
			ListView listView = new ListView(this.getActivity());
			view = listView;
			// Passing this as the listener sends row events such as REMOVE back to onEvent.
			_adapterSong = new SongListAdapter(_songList, AppConstants.ListType.Playlist, this);
			MainActivity.getInstance().showNativeAds(listView, _adapterSong);
			listView.setOnItemClickListener(this);
		}
		return view;
	}

	/**
	 * Reloads the songs from storage into _songList and the adapter, also when none are left.
	 */
	private void rebindData() {
		// If the fragment opened with an empty playlist there is no adapter, so only _songList is
		// replaced and the placeholder stays.
		_songList = PlaylistManager.getSongsInPlaylist(_playlistInfo.id);
		if(_adapterSong != null){
			_adapterSong.setDataSource(_songList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = (int) id;
		PlayingInfo playingInfo = new PlayingInfo();
		playingInfo.currentSongInfo = _songList.elementAt(index);
		// The whole playlist becomes the play queue, with the tapped song as the current one.
		playingInfo.playingSongList = _songList;
		AppStateManager.playingInfo = playingInfo;
		MainActivity.getInstance().play(playingInfo.currentSongInfo, true);
	}

	@Override
	public void onEvent(final VideoInfo videoInfo, SongEventListener.SongAction songAction) {
		if (songAction == SongEventListener.SongAction.REMOVE) {
			// Storage is updated first so that rebindData, which reads storage, no longer sees the
			// song.
			PlaylistManager.removeSongInPlaylist(videoInfo.id, _playlistInfo.id);
			MainActivity.getInstance().refreshPlaylist();
			rebindData();
		}
	}
}
