/*
 * Song list adapter in the Normal list mode that logs each row request and otherwise relies on the
 * parent's row building.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class AllSongsAdapter extends SongListAdapter {
	
	private static final String TAG = AllSongsAdapter.class.getSimpleName();
	
	public AllSongsAdapter(Vector<VideoInfo> list) {
		super(list, AppConstants.ListType.Normal);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Log.i(TAG, TAG + " getView");
		return super.getView(position, view, parent);
	}
	
	@Override
	public int getCount() {
		// One row per song with no extra header rows, so the row ids below equal song indices.
		return _songList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
