package unnamed;

import android.support.v7.app.ActionBar;
import android.view.MenuInflater;

/**
 * What a window delegate offers its activity: the action bar, the menu inflater and the title.
 */
abstract class DelegateBase {

	public abstract ActionBar getSupportActionBar();

	public abstract MenuInflater getMenuInflater();

	public abstract void setTitleRequested();

	public abstract void setTitle(CharSequence title);
}
