/*
 * Bottom area of the player: a ViewPager with three tabs holding video details, suggested videos
 * and the author's videos. createView builds the three child fragments from the VideoInfo in the
 * arguments and links a TabPageIndicator to the pager. The two list tabs fetch data only when
 * their page is selected. resetData sends a new video to the existing tabs, and a list tab loads
 * at once only if its page is the one showing.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.MainActivity;
import com.musicforyoutube.R;
import com.viewpagerindicator.TabPageIndicator;

public class PlayerBottomFragment extends Fragment {
	private final String INFO = "Info";
	private final String RELATED = "Suggestions";
	private final String MORE = "Author";
	/**
	 * Order must match getItem: position 0 is the info tab, 1 the suggestions tab, 2 the author
	 * tab; the length also sets getCount to 3.
	 */
	private final String[] TABS = { INFO, RELATED, MORE};
	ViewPager _pager;
	VideoDetailFragment _playerBottomInfoTab;
	SongListFragment _playerBottomMoreTab;
	SongListFragment _playerBottomRelatedTab;
	public VideoInfo _videoInfo;
	/**
	 * Held only in this field, not in the arguments Bundle.
	 */
	private ViewGroup mMiniPlayer;

	public static PlayerBottomFragment newInstance(VideoInfo videoInfo, ViewGroup  miniPlayer) {
		PlayerBottomFragment f = new PlayerBottomFragment();
		Bundle args = new Bundle();
		args.putSerializable("VideoInfo", videoInfo);
		f.mMiniPlayer = miniPlayer;
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires arguments made by newInstance; without them getArguments() is null and this
		// throws.
		_videoInfo = (VideoInfo) this.getArguments().getSerializable("VideoInfo");
		return createView();
	}

	private View createView() {
		// Inflated through the activity's inflater with no parent; the inflater and container
		// passed to onCreateView are not used.
		ViewGroup v = (ViewGroup)MainActivity.getInstance().getLayoutInflater().inflate(R.layout.player_bottom_view, null);
		_playerBottomInfoTab = VideoDetailFragment.newInstance(_videoInfo);
		// The suggestions tab gets an empty user id; only the author tab receives the video's
		// authorId.
		_playerBottomRelatedTab = SongListFragment.newInstance(_videoInfo.id, AppConstants.PLAYER_TAB_SUGGESTIONS, "");
		_playerBottomMoreTab = SongListFragment.newInstance(_videoInfo.id, AppConstants.PLAYER_TAB_AUTHOR, _videoInfo.authorId);
		TabsAdapter adapter = new TabsAdapter(getChildFragmentManager(), _playerBottomInfoTab, _playerBottomRelatedTab, _playerBottomMoreTab);

		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// A limit of 4 is above the 3 pages, so every tab fragment stays alive once created.
		pager.setOffscreenPageLimit(4);

		TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 (details) loads nothing here; loadData on a list tab fetches only once
				// until that tab is reset.
				if (arg0 == 1) {
					_playerBottomRelatedTab.loadData();
				}
				if(arg0 == 2){
					_playerBottomMoreTab.loadData();
				}
			}
		});
		_pager = pager;
		return v;
	}

	public void resetData(VideoInfo videoInfo) {
		_videoInfo = videoInfo;
		// Tabs are null until createView has run, so a reset before then only stores the video.
		if (_playerBottomInfoTab != null) {
			_playerBottomInfoTab.resetData(_videoInfo);
		}
		if (_playerBottomRelatedTab != null) {
			// Loads immediately only when this tab is on screen; otherwise the next onPageSelected
			// triggers the load.
			_playerBottomRelatedTab.resetData(_videoInfo.id, AppConstants.PLAYER_TAB_SUGGESTIONS, "", _pager.getCurrentItem() == 1);
		}
		if (_playerBottomMoreTab != null) {
			_playerBottomMoreTab.resetData(_videoInfo.id, AppConstants.PLAYER_TAB_AUTHOR, _videoInfo.authorId, _pager.getCurrentItem() == 2);
		}
	}

	class TabsAdapter extends FragmentPagerAdapter {
		VideoDetailFragment _playerBottomInfoTab;
		SongListFragment _playerBottomRelatedTab;
		SongListFragment _playerBottomMoreTab;

		public TabsAdapter(FragmentManager fm, VideoDetailFragment playerBottomInfoTab,
				SongListFragment playerBottomRelatedTab, SongListFragment playerBottomMoreTab) {
			super(fm);
			_playerBottomInfoTab = playerBottomInfoTab;
			_playerBottomRelatedTab = playerBottomRelatedTab;
			_playerBottomMoreTab = playerBottomMoreTab;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 returns the author tab.
			return position == 0 ? _playerBottomInfoTab : position == 1 ? _playerBottomRelatedTab : _playerBottomMoreTab;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TABS for any non-negative position.
			return TABS[position % TABS.length];
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

	}
}
