/*
 * Builds one list row per channel, showing its title, thumbnail, track count and subscriber count.
 * setDataSource swaps the backing vector and tells the list to redraw, and getCount, getItem and
 * getView all read that same vector.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class ChannelAdapter extends BaseAdapter {

	/**
	 * Public and non-final so that subclasses and setDataSource can read or replace it. The
	 * caller's vector is stored as given, so later changes to it show up here.
	 */
	public Vector<ChannelInfo> _channelList;
	ImageLoader imageLoader;
	
	public ChannelAdapter(Vector<ChannelInfo> list)
	{			
		_channelList = list;		
		imageLoader = new ImageLoader(MainActivity.getInstance().getApplicationContext());
	}
	
	public void setDataSource(Vector<ChannelInfo> list) {
	       _channelList = list;
	       notifyDataSetChanged();
   }

	 public View getView(int position, View convertView, ViewGroup parent) {
	        // Stays null when position is past the end of the list, so such a call returns null
	        // instead of throwing.
	        View vi = null;
	        if(position < _channelList.size())
	        {
	        	ChannelInfo item = _channelList.elementAt(position);
		        LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		        // A fresh row is inflated on every call, and convertView is not reused.
		        vi = inflater.inflate(R.layout.row_channel, null); 
		        TextView text = (TextView) vi.findViewById(R.id.text_view_title);
		        text.setText(item.title );
		        ImageView image = (ImageView) vi.findViewById(R.id.image_view_thumb);
		        if(!AppUtils.isNullOrEmpty(item.thumbUrl))
		        {
		        	try
		        	{
		        		imageLoader.display(item.thumbUrl, image, R.drawable.cloud);
		        	}
		        	catch (Throwable e) 
		        	{
		        		image.setBackgroundResource(R.drawable.cloud);
		        	}
		        }
		        text = (TextView) vi.findViewById(R.id.text_view_num_songs);
		        text.setText(item.getDisplayNumTracks());
		        text = (TextView) vi.findViewById(R.id.text_view_num_subscribers);
		        text.setText(item.getDisplayNumSubscribers());
	        }
	        return vi;
	    }

	@Override
	public int getCount() {
		return _channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return _channelList.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}	
}
