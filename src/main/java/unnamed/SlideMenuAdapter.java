/*
 * Builds the whole slide-out menu as one list row: device screens, browse, and a genre section
 * titled with the current nation. Genres come from a locally stored file through GenreLoader. When
 * its version does not match the app's music data version, a fresh file is downloaded, and the
 * download listener parses it, saves it and rebuilds the menu. Each rebuild regenerates the header
 * tree in _menuItems. getView turns that tree into views on every call, wiring clicks that close
 * the menu and open the chosen screen or genre.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Map;
import java.util.Vector;

public class SlideMenuAdapter extends BaseAdapter {
	
	private static final String POPULAR = "TOP";
	/**
	 * Genres shown under the TOP header, replaced by notifyDataChanged.
	 */
	Vector<GenreInfo> _genreItems;
	/**
	 * Header items in display order, each owning its sub-items. The last is a blank header that
	 * only closes the layout in getMenuView.
	 */
	private Vector<MenuItem2> _menuItems;
	
	public SlideMenuAdapter()
	{
		// Field initializers, including the download listener and image loader, have already run
		// here, so loadData may start a download.
		loadData();
		_menuItems = getMenuItemList();
	}
	
	private DownloadListener downloadCompleted = new DownloadListener() {
		
		public void onEvent(Object sender, int event, final int bytesRead, Object bytes) {
			// The sender is the request, whose folder and file paths say where the downloaded
			// bytes are stored.
			final DownloadRequest request = (DownloadRequest)sender;
			// Parsing, saving and the menu rebuild run on the UI thread, because the rebuild calls
			// notifyDataSetChanged.
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// 3: download completed
					if (event == 3) {
	        			try
	        			{
							// The content is parsed before saving, so the file is written only
							// when it yields at least one genre. A parse error or an empty result
							// leaves the stored file and the menu as they were.
							Map.Entry<String, Vector<GenreInfo>> data = GenreLoader.getGenreInfosByContent(new String((byte[]) bytes, 0, bytesRead));
							if(data != null && data.getValue().size() > 0)
							{
		    		    		FileUtils.saveFile((byte[]) bytes, 0, bytesRead, request.folderPath, request.filePath);
		    			    	notifyDataChanged(data.getValue());
							}
	        			}
	        			catch (Throwable e) {
							AppUtils.showDebugTrace(e);
						}
		             }
				}
			});
         }
    };
    
    /**
     * Swaps in a new genre list and rebuilds all headers, since the TOP header copies the genres
     * when it is built.
     */
    public void notifyDataChanged(Vector<GenreInfo> list)
    {
    	_genreItems = list;
		_menuItems = getMenuItemList();
    	notifyDataSetChanged();
    }
	
	/**
	 * Rebuilds headers without touching genres, picking up state read during the build, such as
	 * whether offline videos are listed.
	 */
	public void notifyLoginStateChanged()
	{
		_menuItems = getMenuItemList();
    	notifyDataSetChanged();
	}
	
	private void loadData()
	{
		Map.Entry<String, Vector<GenreInfo>> data = GenreLoader.getGenreInfos(AppStateManager.getNation().code);
		// Genres that cannot be read (the loader gives null) start the menu without them.
		_genreItems = data == null ? new Vector<GenreInfo>() : data.getValue();
		// A mismatch between this version and MusicDataVersion starts a download of the genre file
		// for the current nation. That includes the version substituted when nothing is stored.
		String version = data == null ? "" : data.getKey();
		String dataVersion = AppStateManager.getVersionInfo().MusicDataVersion;
		if(!version.equals(dataVersion))
    	{
	    	// The remote folder name carries the expected data version while the local path does
	    	// not, so every version is saved to the same local path.
	    	String rootFolder = String.format("GenreData_%s", dataVersion);
	    	String baseUrl = AppUtils.buildUrlNoCache(AppUtils.combinePaths("http://music-server.example/android_apps/music_tube", rootFolder, AppStateManager.getNation().code, "genres.xml"));
	    	String localPath = AppUtils.combinePaths("GenreData", AppStateManager.getNation().code, "genres.xml");
	    	AppUtils.download(downloadCompleted, baseUrl, AppConstants.FOLDER_APP, localPath);
    	}
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The single row is not selectable as a list item. Clicks reach menu entries through their
		// own listeners.
		return false;
	}
	
	private Vector<MenuItem2> getMenuItemList()
	{
		Vector<MenuItem2> list = new Vector<MenuItem2>();
		MenuItem2 item = new MenuItem2(-1, "ON DEVICE", true);
		item.dataContext = "ON DEVICE";
		MenuItem2 subItem =new MenuItem2(R.drawable.ic_playlists, "Playlists", false);
		subItem.dataContext = "Playlists";
		item.subMenuItems.add(subItem);
		subItem =new MenuItem2(R.drawable.ic_perm_group_system_clock, "History", false);
		subItem.dataContext = "History";
		item.subMenuItems.add(subItem);
		
		// The offline entry appears when downloads are enabled, or otherwise when offline videos
		// are already stored.
		if(AppStateManager.getVersionInfo().EnableDownload)
		{
			subItem = new MenuItem2(R.drawable.ic_offline_download, "Offline Videos", false);
			subItem.dataContext = "Offline Videos";
			item.subMenuItems.add(subItem);
		}
		else if(OfflineStore.getListOffline().size() > 0)
		{
			subItem = new MenuItem2(R.drawable.ic_offline_download, "Offline Videos", false);
			subItem.dataContext = "Offline Videos";
			item.subMenuItems.add(subItem);
		}
		
		list.add(item);

		item = new MenuItem2(-1, "BROWSE", true);
		item.dataContext = "BROWSE";
		subItem = new MenuItem2(R.drawable.artist, "Artists", false);
		subItem.dataContext = "Artists";
		item.subMenuItems.add(subItem);
		
		list.add(item);
		
		// Drawn with the nation name appended. Like every header without an icon, it gets no click
		// action.
		item = new MenuItem2(-1, POPULAR, true);		
		item.subMenuItems.addAll(getGenreMenuItems());
	
		list.add(item);
		
		// Blank terminator header. getMenuView never draws it, but uses its position to draw the
		// TOP genres as the final block.
		item = new MenuItem2(-1, "", true);
		list.add(item);
		
		return list;
	}
	
	private Vector<MenuItem2> getGenreMenuItems() {
		Vector<MenuItem2> list = new Vector<MenuItem2>();
		// Each genre becomes a sub-item carrying its thumbnail URL and the GenreInfo itself, which
		// the click handler uses to select the genre.
		for (int i = 0; i < _genreItems.size(); i++) {
			GenreInfo item = _genreItems.elementAt(i);
			MenuItem2 subItem = new MenuItem2(-1, item.name, false);
			subItem.imageUrl = item.thumbnailUrl;
			subItem.dataContext = item;
			list.add(subItem);
		}
		return list;
	}
	
	public void updateNewGenreList(boolean firstTime)
	{
		Map.Entry<String, Vector<GenreInfo>> data = GenreLoader.getGenreInfos(AppStateManager.getNation().code);
		boolean bUpdate = false;
		// Missing local data always triggers a download. Existing data is shown first when
		// firstTime is set, then downloaded again only on a version mismatch.
		if(data == null)
		{
			bUpdate = true;
		}
		else
		{
			 if(firstTime)
		     {
		     	notifyDataChanged(data.getValue());
		     }
			 String version = data.getKey();
			 bUpdate = !version.equals(AppStateManager.getVersionInfo().MusicDataVersion);
		}
		if(bUpdate)
    	{
	    	String rootFolder = String.format("GenreData_%s", AppStateManager.getVersionInfo().MusicDataVersion);
	    	String baseUrl = AppUtils.buildUrlNoCache(AppUtils.combinePaths("http://music-server.example/android_apps/music_tube", rootFolder, AppStateManager.getNation().code, "genres.xml"));
	    	System.out.println(baseUrl);
	    	String localPath = AppUtils.combinePaths("GenreData", AppStateManager.getNation().code, "genres.xml");
	    	AppUtils.download(downloadCompleted, baseUrl, AppConstants.FOLDER_APP, localPath);
    	}
	}
	
	public ImageLoader imageLoader = new ImageLoader(MainActivity.getInstance().getApplicationContext());
	 public View getView(int position, View convertView, ViewGroup parent) {
		return getMenuView();
    }

	@Override
	public int getCount() {
		// The whole menu is a single row, rebuilt by getMenuView on each call.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private View getMenuView() {
		
		LinearLayout wrapper = new LinearLayout(MainActivity.getInstance());
		wrapper.setOrientation(LinearLayout.VERTICAL);		
		// Each block pairs the previous header's sub-items with the next header. For the four
		// built headers, the blocks are ON DEVICE alone, then its screens plus BROWSE, then
		// Artists plus TOP, then the genres alone. The last index always has a predecessor here,
		// and a 2-point divider follows every block.
		for (int i = 0; i < _menuItems.size(); i++) {
			MenuItem2 item =_menuItems.elementAt(i);		
			Vector<MenuItem2> subItems = new Vector<MenuItem2>();
			if(i < _menuItems.size() - 1)
			{
				if(i > 0)
				{
					subItems.addAll(_menuItems.elementAt(i - 1).subMenuItems);
				}
				subItems.add(item);
			}
			else
			{
				subItems.addAll(_menuItems.elementAt(i - 1).subMenuItems);
			}
			
			View vi = getMenuItemView(subItems);
			wrapper.addView(vi);
			//add spliter
			LinearLayout spliter = new LinearLayout(MainActivity.getInstance());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , AppUtils.pointToPixels(2));
			spliter.setLayoutParams(params);
			spliter.setBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.separator));
			wrapper.addView(spliter);
		}	
		return wrapper;
	}
	
	private View getMenuItemView(Vector<MenuItem2> subItems)
	{
		LinearLayout content = (LinearLayout)MainActivity.getInstance().getLayoutInflater().inflate(R.layout.root_menu_content, null);
		content.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0; i < subItems.size(); i++)
		{
			MenuItem2 subItem = subItems.elementAt(i);			 
			LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();	
			int iconID = subItem.iconID;
			View vi = null;
			// Headers without an icon, headers with an icon, and sub-items each use their own row
			// layout.
			if(subItem.isTitle)
			{
				if(subItem.iconID == -1)
				{
					vi = inflater.inflate(R.layout.row_slidemenu, null); 
				}
				else
				{
					vi = inflater.inflate(R.layout.row_slidemenu_1, null); 
				}
			}
			else
			{
				vi = inflater.inflate(R.layout.row_sub_slidemenu, null); 
			}
			TextView text = (TextView) vi.findViewById(R.id.text_view_title);
			if(subItem.title.equals(POPULAR))
			{
				text.setText(POPULAR + " - " + AppStateManager.getNation().name.toUpperCase());
			}
			else
			{
				text.setText(subItem.title);				 
			}
		    
		    // A URL, as genres have, is loaded with the cloud placeholder. Otherwise a resource
		    // icon is set only if the row layout has an icon view.
		    if(subItem.imageUrl != null)
		    {
		    	ImageView image = (ImageView) vi.findViewById(R.id.image_view_Icon);
				imageLoader.display(subItem.imageUrl, image, R.drawable.cloud);
			}
			else if(iconID != -1)
		    {
		    	ImageView image = (ImageView) vi.findViewById(R.id.image_view_Icon);  
		    	if(image != null)  
		    	{  
		    		 image.setImageResource(iconID);  
		    	} 
		    	else
		    	{
		    		System.out.print(subItem.title);
		    	}
		    }
		   
		    vi.setTag(subItem);	
		    vi.setClickable(true);
		    initMenuItemEvent(vi, subItem.isTitle && subItem.iconID == -1);
		    content.addView(vi);
			// 1-point dividers go only between entries, not after the last.
			if(i < subItems.size() - 1)
			{
				//add spliter
				LinearLayout spliter = new LinearLayout(MainActivity.getInstance());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , AppUtils.pointToPixels(1));
				spliter.setLayoutParams(params);
				spliter.setBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.separator));
				content.addView(spliter);
			}
	   }
		return content;
	}
	
	private void initMenuItemEvent(final View vi, boolean bNoAction)
	{
		if(!bNoAction)
		{
			vi.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					MainActivity.getInstance().closeMenu();
					MenuItem2 menuItem = (MenuItem2)view.getTag();	
					{
						// Screen entries carry their name string and genre entries their
						// GenreInfo. A string matching none of the four names only closes the
						// menu.
						if(menuItem.dataContext instanceof String)
						{
							String screenName = (String)menuItem.dataContext;
							if(screenName == "History")
							{
								MainActivity.getInstance().showHistory();
							}							
							else if(screenName == "Playlists")
							{
								MainActivity.getInstance().showPlaylists();
							}  
							else if(screenName == "Offline Videos")
							{
								MainActivity.getInstance().showOfflineVideo();
							}  
							else if(screenName == "Artists")
							{
								MainActivity.getInstance().showArtists();
							}
						}
						else if(menuItem.dataContext instanceof GenreInfo)
						{
							GenreInfo genre = (GenreInfo)menuItem.dataContext;
							MainActivity.getInstance().selectGenre(genre);
						}
					}
				}
			});
		}
	}
}
