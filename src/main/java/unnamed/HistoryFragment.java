/*
 * Shows the watch history from HistoryStore inside the container_view layout, either as a list or
 * as a "No Video" placeholder when the history is empty. Tapping a row plays that video with the
 * whole history as the queue, while a row whose id is -1 asks to clear the history. refreshData
 * and the clear action rebuild the content so it matches the store.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.music.MainActivity;
import com.musicforyoutube.R;

import java.util.Vector;

public class HistoryFragment extends TitledFragment implements OnItemClickListener{

	private RelativeLayout containerView;
	private HistoryAdapter _adapter;
	/**
	 * Reloaded from HistoryStore by createView and refreshData; clicks index into it.
	 */
	private Vector<VideoInfo> _songList;
	public HistoryFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// containerView must be set before createView runs, because createView passes it to
		// AppUtils.createNoItem.
		containerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.container_view, null);
		containerView.addView(createView());
		containerView.setBackgroundColor(Color.WHITE);
		containerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setTitle("History");
		return containerView;
	}
	
	private View createView() {
		View view;
		_songList = HistoryStore.getHistory();
		if(_songList.size() == 0) {
			view = AppUtils.createNoItem(containerView, "No Video");
			// A null adapter marks the placeholder state, which refreshData uses to choose between
			// updating the list and rebuilding the view.
			_adapter = null;
		} else {
			
			ListView listView = new ListView(getActivity());
			view = listView;
			_adapter = new HistoryAdapter(_songList);
			MainActivity.getInstance().showNativeAds(listView, _adapter);
			listView.setOnItemClickListener(this);
		}
		return view;
	}
	
	 @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	        // The item id, not the row position, decides the action: -1 opens the clear-history
	        // dialog, and any other id indexes _songList.
	        position = (int) id;
	        if(position==-1)
	        	showRemoveConfirmation();
	        else {
	        	PlayingInfo playingInfo = new PlayingInfo();
				playingInfo.currentSongInfo=_songList.elementAt(position);
				playingInfo.playingSongList = _songList;
				AppStateManager.playingInfo = playingInfo;
				MainActivity.getInstance().play(playingInfo.currentSongInfo, true, true);
	        }
	    }
	 
	 public void refreshData() {
		 _songList = HistoryStore.getHistory();
		 // The list is updated in place only when an adapter exists and the history still has
		 // items; every other case rebuilds the child view, but only while the fragment has a
		 // view.
		 if(_adapter != null && _songList.size() > 0)
		 {
			 _adapter.setDataSource(_songList);
		 }
		 else if(getView() != null)
		 {
			 // The shown view changes between the list and "No Video".
			 containerView.removeAllViews();
			 containerView.addView(createView());
		 }
	 }
	 
	 private void showRemoveConfirmation()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
			builder.setTitle("Confirmation");

			builder.setMessage("Clear History");

			builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        try {
			        		// After clearing, createView finds an empty history and installs the
			        		// placeholder with a null adapter.
			        		HistoryStore.clearHistory();
			        		containerView.removeAllViews();
			        		containerView.addView(createView());
						} catch (Exception e) {
							AppUtils.showDebugTrace(e);
						}
			    }
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			    }
			});

			builder.show();
		}
}
