/*
 * Supplies rows for a list of artists backed by a Vector of ArtistInfo. Each row is inflated from
 * row_artist and shows three things: the artist name, a thumbnail fetched through an ImageLoader
 * with the cloud drawable as placeholder, and the text from getDisplayCount. setDataSource swaps
 * the backing Vector and asks the list to redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class ArtistAdapter extends BaseAdapter
{
	public Vector<ArtistInfo> mArtists;
	ImageLoader _imageLoader;
	public ArtistAdapter(Context context, Vector<ArtistInfo> data)
	{
		mArtists = data;
		_imageLoader = new ImageLoader(MainActivity.getInstance()); 
	}
	
	public void setDataSource(Vector<ArtistInfo> dataSource)
	{
		// Keeps the caller's Vector itself, so later edits to it also need notifyDataSetChanged
		// before the list shows them.
		mArtists = dataSource;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
		ArtistInfo itemData = mArtists.elementAt(position);
		View rowView = layoutInflater.inflate(R.layout.row_artist, null);
		TextView textTitle = (TextView) rowView.findViewById(R.id.text_view_title);
		textTitle.setText(itemData.name);
		ImageView imgThumb = (ImageView) rowView.findViewById(R.id.image_view_thumb);
		_imageLoader.display(itemData.imageUrl, imgThumb, R.drawable.cloud);
		TextView textSongCount = (TextView) rowView.findViewById(R.id.text_view_song_count);
		textSongCount.setText(itemData.getDisplayCount());
		return rowView;
	}

	@Override
	public int getCount()
	{
		return mArtists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mArtists.elementAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids follow the order of the current Vector.
		return position;
	}
	
	@Override
	protected void finalize () throws Throwable
	{
		super.finalize();
	}
}
