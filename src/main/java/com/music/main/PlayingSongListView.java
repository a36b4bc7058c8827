/*
 * Shows the shared playing list from AppStateManager.playingInfo in a white ListView and makes a
 * tapped row the current song. updateSongList rebinds the adapter to that shared list after it
 * changes.
 */
package com.music.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.music.MainActivity;

import unnamed.AppConstants.ListType;
import unnamed.AppStateManager;
import unnamed.SongListAdapter;

public class PlayingSongListView extends FrameLayout implements
		OnItemClickListener {

	private static final String TAG = "PlayingSongListView";
	public SongListAdapter mAdapterSong;

	public PlayingSongListView(Context context) {
		super(context);

		ListView lstResult = new ListView(MainActivity.getInstance());
		mAdapterSong = new SongListAdapter(
				AppStateManager.playingInfo.playingSongList, ListType.Normal);
		lstResult.setAdapter(mAdapterSong);
		lstResult.setBackgroundColor(Color.WHITE);
		lstResult.setOnItemClickListener(this);
		addView(lstResult);

		Log.i(TAG, "PlayingSongListView");

	}

	public void updateSongList() {
		mAdapterSong.setDataSource(AppStateManager.playingInfo.playingSongList);
		mAdapterSong.notifyDataSetChanged();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the selection; nothing here starts playback. The row id, not the position,
		// is used as the list index.
		AppStateManager.playingInfo.currentSongInfo = AppStateManager.playingInfo.playingSongList
				.elementAt((int) id);
	}

}
