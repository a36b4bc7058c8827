package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.music.views.BusyView;

/**
 * Made once by MainActivity. Shows and hides a BusyView over a container; the caller keeps the
 * returned view and hands it back on the next call.
 */
public class BusyViewManager {
	private static BusyViewManager _instance;
	private Context _context;

	public BusyViewManager(Context context) {
		_context = context;
		_instance = this;
	}

	public static BusyViewManager getInstance() {
		return _instance;
	}

	public BusyView showBusyAnimation(ViewGroup container, BusyView busyView) {
		if (busyView == null)
			busyView = new BusyView(_context);
		if (busyView.getParent() == null)
			container.addView(busyView);
		return busyView;
	}

	public void hideBusyAnimation(ViewGroup container, BusyView busyView) {
		if (busyView != null)
			container.removeView(busyView);
	}
}
