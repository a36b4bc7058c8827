/*
 * Hosts the About screen: it inflates the about layout into the frame of a drawer-style activity,
 * fills in a fixed version string, and appends the support email from the shared version info to
 * the help text. The back caret is shown, and any menu selection closes the screen.
 */
package com.music.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.musicforyoutube.R;

import unnamed.AppStateManager;

public class AboutActivity extends Activity {

	private DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View mainView;
		setContentView(R.layout.activity_about);

		final FrameLayout layoutContainer = (FrameLayout) findViewById(R.id.content_frame);
		// Inflated with no parent, so it gets default layout params when added to the container.
		mainView = getLayoutInflater().inflate(R.layout.about, null);
		layoutContainer.addView(mainView);

		setHomeCaretType();

		((TextView) mainView.findViewById(R.id.text_view_version)).setText("2.04");

		// Looked up on the whole activity, so this finds the help view inside the inflated about
		// layout.
		final TextView helpInfo = (TextView) findViewById(R.id.text_view_help_info);
		helpInfo.setText(helpInfo.getText()
				+ AppStateManager.getVersionInfo().SupportEmail);

	}

	/**
	 * No items are inflated, but returning true still makes the menu displayable.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Needs a layout that contains drawer_layout, and it must run before mDrawerToggle is used.
	 */
	public void setupSlideMenu() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				android.support.v4.view.GravityCompat.START);
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				0, /* "open drawer" description for accessibility */
				0 /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	void setHomeCaretType() {
		// Errors here, such as a missing action bar, are caught and ignored so the screen still
		// opens.
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		} catch (Throwable ex) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every item closes the screen, including the home caret.
		finish();
		return true;
	}

}
