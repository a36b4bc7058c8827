/*
 * Hosts the three-tab search screen (videos, playlists, channels) and wires up the action-bar
 * SearchView taken from MainActivity's menu. The query, the selected tab index and the video tab
 * view are kept on MainActivity rather than here. Submitting a query clears each tab's mIsSearched
 * flag, stores the query and runs doSearch, which searches only the visible tab and only once per
 * query. Switching pages runs doSearch for the newly shown tab. Each keystroke requests up to five
 * suggestions, which are parsed from a JSONP reply and shown through a MatrixCursor adapter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.music.MainActivity;
import com.musicforyoutube.R;
import com.viewpagerindicator.TabPageIndicator;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

public class SearchFragment extends TitledFragment {
	/**
	 * Tab titles in pager order; positions 0, 1 and 2 match the branches in doSearch and getItem.
	 */
	private final String VIDEOS = "Videos";
	private final String PLAYLISTS = "Playlists";
	private final String CHANNELS = "Channels";
	private final String TABS[] = { VIDEOS, PLAYLISTS, CHANNELS };
	
	/**
	 * Rows of the current suggestion list; null until the first suggestions arrive, and read by
	 * onSuggestionSelect.
	 */
	MatrixCursor mSearchCursor;
	ViewPager _pager;
	private SearchVideosFragment _searchVideosTab;
	private SearchPlaylistsTab _searchYoutubePlaylistsTab;

	private SearchChannelFragment _searchPeopleTab;
	public List<Fragment> listFragments;
	private SearchView mSearchView;
	MenuItem mSearchMenuItem;
	private boolean _isTracksSearched;

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The menu item and its SearchView are looked up once per instance, so MainActivity's menu
		// must already exist when the view is first created.
		if (mSearchMenuItem == null) {
			mSearchMenuItem = MainActivity.getInstance().mMenu
					.findItem(R.id.menu_search);
			mSearchView = (SearchView) MainActivity.getInstance().mMenu
					.findItem(R.id.menu_search).getActionView();
		}

		initSearch();

		return createView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		MainActivity.getInstance().setHomeIconForSearch(false);
	}

	private View createView() {
		View view = MainActivity.getInstance().getLayoutInflater()
				.inflate(R.layout.search_view, null);

		_searchVideosTab = new SearchVideosFragment();
		_searchYoutubePlaylistsTab = new SearchPlaylistsTab();
		_searchPeopleTab = new SearchChannelFragment();
		SearchPagerAdapter adapter = new SearchPagerAdapter(
				getChildFragmentManager(), _searchVideosTab,
				_searchYoutubePlaylistsTab, _searchPeopleTab);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// With three pages, a limit of 4 keeps every tab fragment alive, so their views and
		// mIsSearched flags persist while paging.
		pager.setOffscreenPageLimit(4);

		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Both callbacks call doSearch; onPageScrolled fires repeatedly during a drag, and the
		// mIsSearched guard in doSearch keeps that to one search per tab.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				SearchFragment.this.doSearch();
				MainActivity.getInstance().mSearchCurrentTabIndex = SearchFragment.this._pager
						.getCurrentItem();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				SearchFragment.this.doSearch();
				MainActivity.getInstance().mSearchCurrentTabIndex = SearchFragment.this._pager
						.getCurrentItem();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		_pager = pager;
		// Restores the tab last shown; 0 is already the pager's default page.
		if (MainActivity.getInstance().mSearchCurrentTabIndex > 0)
			pager.setCurrentItem(MainActivity.getInstance().mSearchCurrentTabIndex);

		return view;
	}

	private void initSearch() {
		MainActivity.getInstance()
				.getSystemService(MainActivity.getInstance().SEARCH_SERVICE);
		if (AppUtils.isNullOrEmpty(MainActivity.getInstance().mSearchQuery))
			setTitle("Search");
		else
			setTitle(String.format("Search for '%s'",
					MainActivity.getInstance().mSearchQuery));

		mSearchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					public boolean onQueryTextChange(String query) {
						searchSuggestions(query);
						return true;
					}

					@SuppressLint("NewApi")
					public boolean onQueryTextSubmit(String query) {
						// An empty query returns false, leaving it to the SearchView's default
						// handling.
						boolean isHandled = false;
						if (!AppUtils.isNullOrEmpty(query)) {
							// resetSearch empties mSearchQuery, so the new query must be stored
							// after it, not before.
							SearchFragment.this.resetSearch();

							MainActivity.getInstance().mSearchQuery = query;
							SearchFragment.this.doSearch();
							if (mSearchMenuItem != null)
								mSearchMenuItem.collapseActionView();
							setTitle(String.format("Search for '%s'", query));

							isHandled = true;
						}
						return isHandled;
					}
				});

		// Opening the search box refills it with the last query without submitting it.
		mSearchView.setOnSearchClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!AppUtils
						.isNullOrEmpty(MainActivity.getInstance().mSearchQuery)) {
					mSearchView.setQuery(MainActivity.getInstance().mSearchQuery,
							false);
				}
			}
		});
		mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			public boolean onSuggestionSelect(int position) {
				// Needs mSearchCursor to be set; positions outside its rows are reported as not
				// handled.
				return position >= 0 && position < mSearchCursor.getCount();
			}

			public boolean onSuggestionClick(int position) {
				boolean isHandled = false;
				try {
					// Cursor rows are numbered in the same order as _suggestions, so the position
					// indexes the array directly. Submitting the text with true goes through
					// onQueryTextSubmit. A bad index is caught and returns false.
					String query = _suggestions[position];
					mSearchView.setQuery(query, true);
					isHandled = true;
				} catch (Throwable e) {
					AppUtils.showDebugTrace(e);
				}
				return isHandled;
			}
		});

	}

	/**
	 * If any tab view has not been created yet, nothing is reset, including the stored query.
	 */
	private void resetSearch() {
		if (_searchVideosTab.mSearchTracksTabView == null
				|| _searchYoutubePlaylistsTab.mSearchSetsTabView == null
				|| _searchPeopleTab.mSearchChannelTabView == null)
			return;

		_searchVideosTab.mSearchTracksTabView.mIsSearched = false;
		_searchYoutubePlaylistsTab.mSearchSetsTabView.mIsSearched = false;
		_searchPeopleTab.mSearchChannelTabView.mIsSearched = false;
		MainActivity.getInstance().mSearchQuery = "";
	}

	private void doSearch() {
		if (_searchVideosTab.mSearchTracksTabView == null
				|| _searchYoutubePlaylistsTab.mSearchSetsTabView == null
				|| _searchPeopleTab.mSearchChannelTabView == null)
			return;

		// Only the visible tab searches; e.g. after a new query on tab 1, tabs 0 and 2 keep
		// mIsSearched false until they are shown.
		int index = _pager.getCurrentItem();
		if (index == 0) {
			if (!MainActivity.getInstance().mSearchTracksTabView.mIsSearched) {
				MainActivity.getInstance().mSearchTracksTabView.mIsSearched = true;

				MainActivity.getInstance().mSearchTracksTabView.search(MainActivity
						.getInstance().mSearchQuery);
			}
		} else if (index == 1) {
			if (!_searchYoutubePlaylistsTab.mSearchSetsTabView.mIsSearched) {
				_searchYoutubePlaylistsTab.mSearchSetsTabView.mIsSearched = true;

				_searchYoutubePlaylistsTab.mSearchSetsTabView
						.search(MainActivity.getInstance().mSearchQuery);
			}
		} else if (index == 2) {
			if (!_searchPeopleTab.mSearchChannelTabView.mIsSearched) {
				_searchPeopleTab.mSearchChannelTabView.mIsSearched = true;

				_searchPeopleTab.mSearchChannelTabView
						.search(MainActivity.getInstance().mSearchQuery);
			}
		}
	}

	/**
	 * Current suggestion texts, in the row order of mSearchCursor.
	 */
	String[] _suggestions;
	DownloadRequest _suggestionRequest;

	void searchSuggestions(final String query) {
		DownloadListener downloadCompleted = new DownloadListener() {

			public void onEvent(Object sender, final int event,
					final int bytesRead, final Object data) {
				MainActivity.getInstance().runOnUiThread(new Runnable() {

					public void run() {
						// Only event 3 carries a reply: data holds the bytes and bytesRead their
						// length.
						if (event == 3) {
							try {
								String content = new String((byte[]) data, 0,
										bytesRead);
								// strip the JSONP callback wrapper
								content = content.substring(
										content.indexOf('(') + 1,
										content.length() - 1);
								String[] suggestions;
								// For a reply like cb(["q",[["a",0],["b",0]]]), the substring is
								// the array inside the parentheses. Element 1 holds the entries,
								// and each entry's first item, with quotes removed, becomes a
								// suggestion.
								JSONArray arr = new JSONArray(content);
								// A reply with one element or fewer leaves the previous
								// suggestions in place.
								if (arr.length() > 1) {
									JSONArray subArr = (JSONArray) arr.get(1);
									// At most five: 8 entries give 5, 3 give 3.
									int max = 5;
									if (subArr.length() < 5)
										max = subArr.length();

									suggestions = new String[max];
									for (int i = 0; i < max; i++) {
										suggestions[i] = ((JSONArray) subArr
												.get(i)).get(0).toString()
												.replace("\"", "");
									}

									_suggestions = suggestions;
									setSuggestionForSearchView();
								}

							} catch (Throwable e) {
								AppUtils.showDebugTrace(e);
							}
						}

						if (event == 9) {
						} else if (event == 10) {
						}
					}
				});

			}

		};

		String url = String.format(
				AppStateManager.getSignal().youtubeSuggestQuery,
				URLEncoder.encode(query));

		url = AppUtils.buildUrlNoCache(url);

		// Cancels the previous keystroke's request so only the latest one stays active.
		if (_suggestionRequest != null)
			_suggestionRequest.cancel();

		_suggestionRequest = AppUtils.download(downloadCompleted, url);
	}

	/**
	 * Closes and drops the suggestion cursor; an error from close is logged, not thrown.
	 */
	void closeSearchCursor() {
		try {
			if (mSearchCursor != null) {
				mSearchCursor.close();
				mSearchCursor = null;
			}
		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
		}
	}

	void closeSearchDB() {
		try {
			if (mSearchCursor != null) {
				mSearchCursor.close();
				mSearchCursor = null;
			}
		} catch (Throwable e) {
			AppUtils.showDebugTrace(e);
		}

	}

	/**
	 * Rebuilds the cursor from _suggestions with the _id column CursorAdapter needs plus the text.
	 * Ids run 0, 1, 2, so row positions match array indexes.
	 */
	void setSuggestionForSearchView() {
		String[] columnNames = { BaseColumns._ID, "text" };
		mSearchCursor = new MatrixCursor(columnNames);
		String[] temp = new String[2];
		int id = 0;
		for (String item : _suggestions) {
			temp[0] = Integer.toString(id++);
			temp[1] = item;
			mSearchCursor.addRow(temp);
		}
		String[] from = { "text" };
		int[] to = { R.id.row_suggestion };
		SimpleCursorAdapter suggestionAdapter = new SimpleCursorAdapter(
				MainActivity.getInstance(), R.layout.row_search_suggestion,
				mSearchCursor, from, to);

		mSearchView.setSuggestionsAdapter(suggestionAdapter);
	}

	/**
	 * Holds the three tab fragments created in createView and returns them by position.
	 */
	class SearchPagerAdapter extends FragmentPagerAdapter {
		SearchVideosFragment _searchTracksTab;
		SearchPlaylistsTab _searchYoutubePlaylistsTab;

		SearchChannelFragment _searchPeopleTab;

		public SearchPagerAdapter(FragmentManager fm,
				SearchVideosFragment searchTracksTab,
				SearchPlaylistsTab searchYoutubePlaylistsTab,
				SearchChannelFragment searchPeopleTab) {
			super(fm);

			_searchTracksTab = searchTracksTab;
			_searchYoutubePlaylistsTab = searchYoutubePlaylistsTab;
			_searchPeopleTab = searchPeopleTab;
		}

		/**
		 * Any position other than 0 or 1 returns the channels tab.
		 */
		public Fragment getItem(int position) {
			if (position == 0)
				return _searchTracksTab;
			else if (position == 1)
				return _searchYoutubePlaylistsTab;
			else
				return _searchPeopleTab;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TABS[position % TABS.length];
		}

		@Override
		public int getCount() {
			return TABS.length;
		}
	}

}
