package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

/**
 * A window delegate with no sub-decor and no action bar of its own: it starts no action modes,
 * leaves key events and menus to the window, and gives titles to the window.
 */
abstract class BaseWindowDelegate extends DelegateBase2 {

	BaseWindowDelegate(Context context, Window window, AppCompatCallback callback) {
		super(context, window, callback);
	}

	abstract View onCreateView(View parent, String name, Context context, AttributeSet attrs);

	@Override
	ActionMode startSupportActionMode(ActionMode.Callback callback) {
		return null;
	}

	@Override
	void onPanelClosedInternal(int featureId, Menu menu) {
	}

	@Override
	boolean dispatchKeyEventInternal(KeyEvent event) {
		return false;
	}

	@Override
	boolean onKeyShortcutInternal(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	boolean onMenuOpenedInternal(int featureId, Menu menu) {
		return false;
	}

	@Override
	void ensureSubDecor() {
	}

	@Override
	void onTitleChanged(CharSequence title) {
		mWindow.setTitle(title);
	}
}
