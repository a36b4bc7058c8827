/*
 * History song list with an extra first row for clearing history, so every song row is shifted
 * down by one.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class HistoryAdapter extends SongListAdapter {
	
	private static final String TAG = "AdapterHistory";
	
	public HistoryAdapter(Vector<VideoInfo> list)
	{
		super(list, AppConstants.ListType.Normal);
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Log.i(TAG, "AdapterHistory Adapter History");
		View vi = null;
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		if(position == 0)
		{
			vi = inflater.inflate(R.layout.row_clear_history, null);
		}
		else
		{
			// Shifts back to a song index: list position 3 shows song 2.
			vi = super.getView(position - 1, view, parent);
		}
		return vi;
	}
	
	@Override
	public int getCount() {
		return _songList.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		// The clear row gets id -1, and song rows get their index in the song list.
		return position - 1;
	}
}
