/*
 * Lists playlists, either all of them or those of one storage mode. Row 0 opens the playlist
 * editor, and each later row maps to mPlaylists at its position minus one. With a mode set it
 * works as a picker: a tap adds AppStateManager.selectedSongInfo, if any, to the chosen playlist
 * and finishes the hosting activity with RESULT_OK. Without a mode, it opens the playlist's detail
 * fragment in MainActivity.
 */
package com.music.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.music.MainActivity;

import java.util.Vector;

import unnamed.AppConstants.StorageMode;
import unnamed.AppStateManager;
import unnamed.AppUtils;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistDetailFragment;
import unnamed.PlaylistInfo;
import unnamed.PlaylistManager;

public class PlaylistView extends RelativeLayout
{
  PlaylistAdapter _adapter;
  /**
   * Null means all playlists in browsing mode; a value filters by mode and makes row taps pick a
   * playlist.
   */
  StorageMode _playlistType;
  private Activity _context;
  
  public PlaylistView(Activity context, StorageMode playlistType)
  {
	  super(context);
	  
	  _playlistType = playlistType;
	  _context = context;
    View content = createView();
    AppUtils.setFullScreen(content);
    this.addView(content);
  }

  /**
   * Reloads with the same filter as createView and swaps the result into the adapter.
   */
  public void rebindData()
  {
    Vector<PlaylistInfo> playlistSource;
    if (_playlistType == null)
    {
      playlistSource = PlaylistManager.getAllPlaylists();
    }
    else
    {
      playlistSource = PlaylistManager.getAllPlaylists(_playlistType);
    }
    
    // An empty result empties the adapter too, which then shows only its first row.
    if(_adapter != null)
    {
      _adapter.setDataSource(playlistSource);
    }
  }
  private View createView()
  {
    Vector<PlaylistInfo> playlists;
    
    if(_playlistType == null)
    	playlists = PlaylistManager.getAllPlaylists();
    else
    	playlists = PlaylistManager.getAllPlaylists(_playlistType);

    ListView lstResult = new ListView(_context);
    _adapter = new PlaylistAdapter(_context, playlists, _playlistType);
    // The adapter is handed to showNativeAds together with the list instead of being set on it
    // here.
    MainActivity.getInstance().showNativeAds(lstResult, _adapter);
    lstResult.setBackgroundColor(Color.WHITE);
    lstResult.setOnItemClickListener(new OnItemClickListener()
    {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id)
      {
    	  // Row 0 opens the editor with no playlist, so playlist rows start at 1; for example, row
    	  // 3 maps to mPlaylists element 2.
    	  int index = (int) id;
    	  if(index == 0){
    		  _adapter.showEditPlaylist(null);
    	  }
    	  else
    	  {
    		  if(_playlistType != null)
    		  {
    			  if(AppStateManager.selectedSongInfo != null)
    			  {
    				  try
    				  {
    					  if(PlaylistManager.addSongToPlaylist(AppStateManager.selectedSongInfo,
    							  _adapter.mPlaylists.elementAt(index-1).id))
    					  {
    						  AppUtils.showMessageToast("Added");
    					  }
    					  else
    					  {
    						  AppUtils.showMessageToast("An error occurred!");
    					  }
    				  }
    				  catch(Exception e)
    				  {
    					  // A failure is only traced; the activity still finishes below.
    					  AppUtils.showDebugTrace(e);
    				  }
    			  }
    			  if (_playlistType != null)
    			  {
                    Intent data = new Intent();

    			      // The result intent is empty; the caller learns only that a playlist was
    			      // chosen.
    			      _context.setResult(
    			          Activity.RESULT_OK, data);
    			  
    			    _context.finish();
    			  }
    		  }
    		  else{
    			  
    			  PlaylistDetailFragment fragment = new PlaylistDetailFragment();
            Bundle bundle = new Bundle();
        		// The playlist is passed whole as a Serializable under the PlaylistInfo key.
        		bundle.putSerializable("PlaylistInfo", _adapter.mPlaylists.elementAt(index-1));
            fragment.setArguments(bundle);
            MainActivity.getInstance().launchFragment(fragment);
    		  }
    	  }
      }
    });
    return lstResult;
  }
}
