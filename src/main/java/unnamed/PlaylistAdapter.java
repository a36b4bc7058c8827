/*
 * Shows playlists under a leading "add new playlist" row and drives their rename and remove
 * dialogs. Each playlist row carries its PlaylistInfo as the tag of its action icon. Tapping the
 * icon opens a popup menu that reads the tag back and opens either the edit dialog or a remove
 * confirmation. Both dialogs write through PlaylistManager and then reload the list, filtered by
 * the storage mode given at construction or unfiltered when that mode is null. The reloaded list
 * is passed to setDataSource so the list redraws.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.UUID;
import java.util.Vector;

public class PlaylistAdapter extends BaseAdapter {
	
	private static final String TAG = "Adapter Play list";
	/**
	 * Holds playlists only. The add row is not in it, so list position p maps to element p - 1.
	 */
	public Vector<PlaylistInfo> mPlaylists;
	private Activity _context; 
	/**
	 * Null means all playlists are listed and a new playlist may pick its own mode. Otherwise it
	 * is both the reload filter and the fixed mode for new playlists.
	 */
	private AppConstants.StorageMode _playlistType;
	
	public PlaylistAdapter(Activity activity, Vector<PlaylistInfo> playlists, AppConstants.StorageMode playlistType)
	{
		_context = activity;
		mPlaylists = playlists;
		_playlistType = playlistType;
	}
	
	public void setDataSource(Vector<PlaylistInfo> playlists) {
		mPlaylists = playlists;
        notifyDataSetChanged();
    }

	 public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = null;
	        Log.i(TAG, "Adapter Play list Adapter Play list");
	        LayoutInflater inflater = _context.getLayoutInflater();
	        // Row 0 is always the add row, whatever the data.
	        if(position == 0)
	        {
	        	vi = inflater.inflate(R.layout.row_add_new_playlist, null);
	        }
	        else
	        {
		        PlaylistInfo item = mPlaylists.elementAt(position - 1);
		        vi = inflater.inflate(R.layout.row_playlist, null); 
		        TextView text = (TextView) vi.findViewById(R.id.text_view_title);
		        text.setText(item.name );
		        ImageView image = (ImageView) vi.findViewById(R.id.image_view_thumb);
		        // Thumbnail order is a cached bitmap file named after the first song id, then the
		        // playlist image URL through a new loader; with neither, the image is left as the
		        // layout has it. With no first song id, the cloud drawable is used directly.
		        if(AppUtils.isNullOrEmpty(item.firstSongId))
		        {
		        	 image.setBackgroundResource(R.drawable.cloud);
		        }
		        else
		        {
		        	String imageName = item.firstSongId;
	        		Bitmap bm = BitmapFileUtils.loadBitmapFromFile(AppConstants.FOLDER_CACHE, imageName);
	        		if(bm != null)
	        		{
	        			image.setImageBitmap(bm); 
	        		}
	        		else if(!AppUtils.isNullOrEmpty(item.imageUrl))
			        {
			        	try
			        	{
			        		ImageLoader loader =  new ImageLoader(MainActivity.getInstance());
			        		loader.display(item.imageUrl, image, R.drawable.cloud);
			        	}
			        	catch (Throwable e) 
			        	{
			        		 image.setBackgroundResource(R.drawable.cloud);
			        	}
			        }
		        }
		        text = (TextView) vi.findViewById(R.id.text_view_song_count);
		        text.setText(item.getDisplayCount());
		        
		        ImageView imgView = (ImageView) vi.findViewById(R.id.image_view_save);
		        // Every row is freshly inflated, so only non-offline rows need changing. Their
		        // save icon is hidden and shrunk to zero size so it takes no room.
		        if(item.type != AppConstants.StorageMode.Offline)
		        {
		        	imgView.setVisibility(View.INVISIBLE);
		        	imgView.setLayoutParams(new LinearLayout.LayoutParams(0,0));
		        }
		        
		        //init image view action
		        imgView = (ImageView) vi.findViewById(R.id.image_view_action);
		        // showActionMenu reads this tag back to know which playlist the menu acts on.
		        imgView.setTag(item);
		        imgView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						showActionMenu(v);
					}
				});
	        }
	        return vi;
	    }

	@Override
	public int getCount() {
		return mPlaylists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add row has no item, so callers must handle null at position 0.
		return position == 0 ? null : mPlaylists.elementAt(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}	
	
	public void showActionMenu(View anchor)
	{
		// The click listener is attached after show(), which works because item clicks arrive
		// later on the UI thread.
		PopupMenu popup = new PopupMenu(_context, anchor);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.menu_row_playlist, popup.getMenu());
    	popup.show();
    	// Captured so the menu callback can read the playlist tag from the tapped icon.
    	final View v = anchor;
    	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId() == R.id.menu_item_rename)
				{
					PlaylistInfo curPlaylist = (PlaylistInfo)v.getTag();
	    			showEditPlaylist(curPlaylist);
				}
				else if(item.getItemId() == R.id.menu_item_remove)
				{
					PlaylistInfo curPlaylist = (PlaylistInfo)v.getTag();
	    			showRemoveConfirmation(curPlaylist);
				}
				return false;
			}
		}); 
	}
	
	private void showRemoveConfirmation(final PlaylistInfo playlistInfo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle("Confirmation");
		builder.setMessage(String.format("Delete playlist: %s?", playlistInfo.name));
		builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {	
				try
				{
					// A failed removal skips the reload and only shows the error.
					PlaylistManager.removePlaylist(playlistInfo.id);
					 	//refresh the playlist
		    		if(_playlistType == null)
	            	{
		    			Vector<PlaylistInfo> list = PlaylistManager.getAllPlaylists();
			    		setDataSource(list);
	            	}
			        else
			        {
			        	Vector<PlaylistInfo> list = PlaylistManager.getAllPlaylists(_playlistType);
			        	setDataSource(list);
			        }
				}
				catch (Exception e) {
					AppUtils.showErrorMessage(e);
				}				
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {	
				dialog.cancel();			
			}
		});
		builder.show();
	}
	
	/**
	 * Serves both editing (non-null playlist) and creating (null), using the same dialog layout.
	 */
	public void showEditPlaylist(final PlaylistInfo playlistInfo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		 // Get the layout inflater
	    LayoutInflater inflater = _context.getLayoutInflater();
	    View dialogView = inflater.inflate(R.layout.playlist, null);
	    builder.setView(dialogView);
	    
	    ViewGroup viewGroup = (ViewGroup)dialogView.findViewById(R.id.layout_playlist_type);
	    final EditText editTextName = (EditText)dialogView.findViewById(R.id.editTextName );
	    final RadioButton radioButtonOffline = (RadioButton)dialogView.findViewById(R.id.radio_button_offline);
	    final RadioButton radioButtonOnline = (RadioButton)dialogView.findViewById(R.id.radio_button_online);
	    if(playlistInfo == null)
	    {
	    	builder.setTitle("Create new Playlist");
	    	// When the adapter is tied to one mode, the new playlist's mode is fixed: both radios
	    	// are disabled, and Online is checked only for an Online adapter.
	    	if(_playlistType != null)
	    	{
	    		radioButtonOffline.setEnabled(false);
				radioButtonOnline.setEnabled(false);
	    		if(_playlistType == AppConstants.StorageMode.Online)
	    		{
	    			
	    			radioButtonOnline.setChecked(true);
	    		}
	    	}
	    }
	    else
	    {
	    	 builder.setTitle("Edit Playlist");
	    	 editTextName.setText(playlistInfo.name);
	    	 if(playlistInfo.type == AppConstants.StorageMode.Online)
	    	 {
	    		 radioButtonOnline.setChecked(true);
	    	 }
	    	 // An existing playlist's mode cannot be changed here, only its name.
	    	 radioButtonOffline.setEnabled(false);
	    	 radioButtonOnline.setEnabled(false);
	    }
	    
	    // Set up the buttons
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	           //do nothing
	        	
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
	    // The button's real handler is attached after show(), because getButton returns the button
	    // only once the dialog exists. Replacing the builder's no-op listener this way means the
	    // dialog closes only through the cancel at the end of that handler.
	    final AlertDialog dialog = builder.create();
	    dialog.show();
	    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	PlaylistInfo newPlaylist = playlistInfo;
    			if(newPlaylist == null)
    			{
	    			// A new playlist gets a random UUID string as its id. An edited one keeps its
	    			// id and is updated in place.
	    			newPlaylist = new PlaylistInfo();
			        newPlaylist.id = UUID.randomUUID().toString();
    			}
		        
		        newPlaylist.name = editTextName.getText().toString();
		        // Anything but Offline checked is saved as Online.
		        newPlaylist.type = radioButtonOffline.isChecked() ? AppConstants.StorageMode.Offline : AppConstants.StorageMode.Online;
		        try
		        {
		        	// A save error is shown, but the list is still reloaded and the dialog closed.
		        	PlaylistManager.savePlaylistInfo(newPlaylist);
		        }
		        catch (Exception e) {
					AppUtils.showErrorMessage(e);
				}
		        
		        //refresh the playlist
	    		if(_playlistType == null)
            	{
	    			Vector<PlaylistInfo> list = PlaylistManager.getAllPlaylists();
		    		setDataSource(list);
            	}
		        else
		        {
		        	Vector<PlaylistInfo> list = PlaylistManager.getAllPlaylists(_playlistType);
		        	setDataSource(list);
		        }
			 dialog.cancel();
			}
		});
	}
}
