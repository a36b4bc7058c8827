/*
 * Channel adapter that shows a busy spinner row in place of a null last entry, which marks that
 * more channels are loading.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class ChannelLoadingAdapter extends ChannelAdapter {

	public ChannelLoadingAdapter(Vector<ChannelInfo> list) {
		super(list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View vi = null;
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		// The parent would fail on the null item, so that case is caught here first. On an empty
		// list position never equals -1, so lastElement is not reached.
		if(position == _channelList.size() - 1 && _channelList.lastElement() == null)
		{
	        vi = inflater.inflate(R.layout.busy_progress, null); 
		}
		else
		{
			vi = super.getView(position, view, parent);
		}
		return vi;
	}
	
	
}
