/*
 * Base for a window delegate. Its constructor swaps the window's callback for a wrapper that
 * passes key events, shortcuts and panel or menu events to abstract hooks, before or after handing
 * them to the original callback. Subclasses fill in those hooks, plus ensureSubDecor and
 * onTitleChanged. getSupportActionBar and getMenuInflater call ensureSubDecor before they read
 * mActionBar, so a bar that a subclass builds there is in place on first use. The title goes into
 * a local field and onTitleChanged, but getTitleInternal reports the Activity's own title when the
 * original callback is an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.view.ActionMode;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

abstract class DelegateBase2 extends DelegateBase {

    /**
     * Set only by setTitle, and read back only when the original window callback is not an
     * Activity.
     */
    private CharSequence mTitle;

    ActionBar mActionBar;
    final Context mContext;
    boolean mHasLocalTitle;
    /**
     * Set by setTitleRequested and never cleared in this class.
     */
    private boolean mTitleRequested;
    boolean mOverlayActionBar;
    boolean mFloatingActionMode;
    boolean mIsStarted;
    boolean mIsDestroyed;
    final Window mWindow;
    /**
     * The callback the window had before this delegate replaced it; the wrapper forwards to it
     * through its superclass.
     */
    final Window.Callback mOriginalWindowCallback;
    /**
     * The wrapper that the constructor installed, kept so later code can refer to it even if the
     * window's callback changes.
     */
    final Window.Callback mWindowCallback;
    final AppCompatCallback mAppCompatCallback;
    MenuInflater mMenuInflater;

    abstract ActionMode startSupportActionMode(ActionMode.Callback callback);

    abstract void onPanelClosedInternal(int featureId, Menu menu);

    abstract boolean dispatchKeyEventInternal(KeyEvent event);

    abstract boolean onKeyShortcutInternal(int keyCode, KeyEvent event);

    abstract boolean onMenuOpenedInternal(int featureId, Menu menu);

    abstract void ensureSubDecor();

    abstract void onTitleChanged(CharSequence charSequence);

    /**
     * Wraps the window's callback and throws an {@link IllegalStateException}
     * if it has already been wrapped.
     */
    DelegateBase2(Context context, Window window, AppCompatCallback callback) {
        mContext = context;
        mWindow = window;
        mAppCompatCallback = callback;
        // Must be read before setCallback below, or the wrapper would end up wrapping itself.
        mOriginalWindowCallback = mWindow.getCallback();

        // A wrapper already on the window means a delegate is installed, so installing a second
        // one throws instead of nesting wrappers.
        if (mOriginalWindowCallback instanceof DelegateBase2.WindowCallbackWrapper) {
            throw new IllegalStateException(
                    "AppCompat has already installed itself into the Window");
        }
        // Now install the Window.Callback proxy
        mWindowCallback = createWindowCallback(mOriginalWindowCallback);
        mWindow.setCallback(mWindowCallback);
    }

    /**
     * The constructor calls this, so an override runs before the subclass's own field initializers
     * and must not depend on them.
     */
    Window.Callback createWindowCallback(Window.Callback callback) {
        return new DelegateBase2.WindowCallbackWrapper(callback);
    }

    @Override
    public ActionBar getSupportActionBar() {
        // The Action Bar is lazily created
        ensureSubDecor();
        return mActionBar;
    }

    final ActionBar getActionBarInternal() {
        return mActionBar;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Use the action bar's themed context if there is an action bar,
        // otherwise our own context
        if (mMenuInflater == null) {
            // Runs ensureSubDecor first so mActionBar is current when the context is picked; the
            // inflater is then cached and kept even if the bar changes later.
            ensureSubDecor();
            mMenuInflater = new SupportMenuInflater(
                    mActionBar != null ? mActionBar.getThemedContext() : mContext);
        }
        return mMenuInflater;
    }

    /**
     * Falls back to mContext when there is no action bar or the bar returns a null themed context.
     */
    final Context getActionBarThemedContext() {
        Context context = null;

        // If we have an action bar, let it return a themed context
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            context = ab.getThemedContext();
        }
        if (context == null) {
            context = mContext;
        }
        return context;
    }

    @Override
    public final void setTitleRequested() {
        mTitleRequested = true;
    }

    /**
     * Defaults to false; subclasses may override.
     */
    public boolean shouldHandleNativeActionModes() {
        return false;
    }

    final boolean isTitleRequested() {
        return mTitleRequested;
    }

    /**
     * Returns whatever the window holds now, normally the wrapper installed in the constructor,
     * not mOriginalWindowCallback.
     */
    final Window.Callback getWindowCallbackInternal() {
        return mWindow.getCallback();
    }

    @Override
    public final void setTitle(CharSequence title) {
        mTitle = title;
        onTitleChanged(title);
    }

    final CharSequence getTitleInternal() {
        // If the original window callback is an Activity, we'll return its
        // title
        if (mOriginalWindowCallback instanceof Activity) {
            return ((Activity) mOriginalWindowCallback).getTitle();
        }
        // Otherwise, we'll return our own title
        return mTitle;
    }

    /**
     * This {@link Window.Callback} implementation is installed over any we set, and forwards most
     * of the calls through.
     */
    class WindowCallbackWrapper extends android.support.v7.view.WindowCallbackWrapper {

        WindowCallbackWrapper(Window.Callback wrapped) {
            super(wrapped);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The subclass hook sees the event first; the wrapped callback gets it only when the
            // hook returns false.
            return dispatchKeyEventInternal(event) || super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            // Unlike key events, the wrapped callback goes first here, and onKeyShortcutInternal
            // runs only if it does not consume the shortcut.
            return super.dispatchKeyShortcutEvent(event)
                    || onKeyShortcutInternal(event.getKeyCode(), event);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            // An options panel is created only for a MenuBuilder; other options menus return
            // false, and other feature ids are always forwarded.
            if (featureId != Window.FEATURE_OPTIONS_PANEL || menu instanceof MenuBuilder) {
                return super.onCreatePanelMenu(featureId, menu);
            }
            return false;
        }

        @Override
        public void onContentChanged() {
            // Not forwarded to the wrapped callback
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            // Any other Menu type leaves mb null, so the visibility override below is skipped for
            // it.
            MenuBuilder mb = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
            // The options panel is only prepared for a MenuBuilder
            if (featureId == Window.FEATURE_OPTIONS_PANEL && mb == null) {
                return false;
            }

            if (mb != null) {
                // Visible-item override stays on only while the wrapped callback prepares the menu
                // and is switched off again right after.
                mb.setOverrideVisibleItems(true);
            }
            final boolean result = super.onPreparePanel(featureId, view, menu);
            if (mb != null) {
                mb.setOverrideVisibleItems(false);
            }
            return result;
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            // Returns true whatever the wrapped callback answers, after the subclass hook has been
            // notified.
            super.onMenuOpened(featureId, menu);
            onMenuOpenedInternal(featureId, menu);
            return true;
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            super.onPanelClosed(featureId, menu);
            // The subclass hook runs after the wrapped callback has handled the close.
            onPanelClosedInternal(featureId, menu);
        }
    }
}
