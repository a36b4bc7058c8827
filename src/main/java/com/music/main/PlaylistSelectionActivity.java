/*
 * Hosts a PlaylistView for one storage mode, read as an ordinal from the PlaylistTypeParam extra,
 * and closes on any action bar item. Given a non-null mode, the view finishes this activity with
 * RESULT_OK once a playlist is picked.
 */
package com.music.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.musicforyoutube.R;

import unnamed.AppConstants.StorageMode;

public class PlaylistSelectionActivity extends Activity
{

  private ActionBarDrawerToggle mDrawerToggle;
  private DrawerLayout mDrawerLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
        super.onCreate(savedInstanceState);
        
        
        Bundle args = this.getIntent().getExtras();
        // Requires the extras bundle; the int indexes StorageMode.values(), so an out-of-range
        // value throws.
        int type = args.getInt("PlaylistTypeParam");
        StorageMode playlistType = StorageMode.values()[type];
        
        
        
        setContentView(R.layout.activity_playlist_selection);
        
        FrameLayout container = (FrameLayout) this.findViewById(R.id.content_frame);
        View contentView = new PlaylistView(this, playlistType);        
        container.addView(contentView);
        
        setHomeCaretType();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
  	return true;
  }

  /**
   * Wires the drawer layout to a toggle with empty open and close handlers; onCreate does not call
   * it.
   */
  public void setupSlideMenu()
  {
  	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
  	mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

  	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, /* nav drawer */
  	        0, 0)
  	{

		@Override
		public void onDrawerClosed(View drawerView)
		{
		}

		@Override
		public void onDrawerOpened(View drawerView)
		{
		}
  	};
  	mDrawerLayout.setDrawerListener(mDrawerToggle);
  }

  void setHomeCaretType()
  {
    // Shows the up caret; any exception from these calls is ignored.
    try 
    {
      this.getActionBar().setDisplayHomeAsUpEnabled(true);
      
      mDrawerToggle.setDrawerIndicatorEnabled(false);
    }
    catch (Throwable e)
    {
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
	  // Every menu item, including the up caret, just closes the activity.
	  finish();
      return true;
  }
}
