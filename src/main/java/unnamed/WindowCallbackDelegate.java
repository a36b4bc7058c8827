package unnamed;

import android.support.v7.view.WindowCallbackWrapper;
import android.view.Window;

class WindowCallbackDelegate extends WindowCallbackWrapper {

	WindowCallbackDelegate(Window.Callback wrapped) {
		super(wrapped);
	}
}
