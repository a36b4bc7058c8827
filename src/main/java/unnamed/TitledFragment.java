/*
 * A fragment that remembers a title and pushes it to the main activity's title bar, both when
 * setTitle is called and again on resetTitle, for example when the fragment becomes visible again.
 * Once its view is created it tells the activity to update the home icon with false. Failures are
 * passed to a debug trace helper.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.music.MainActivity;

public class TitledFragment extends Fragment {
    public String mTitle;
    public String mId;

    public void setTitle(String title) {
        try {
            mTitle = title;
            // A null or empty title is still stored but leaves the activity's current title in
            // place.
            if (!AppUtils.isNullOrEmpty(mTitle))
                MainActivity.getInstance().setTitle(mTitle);
        } catch (Throwable th) {
            AppUtils.showDebugTrace(th);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so recreating the view resets the home icon each time.
        MainActivity.getInstance().updateHomeIcon(false);
    }

    public void resetTitle() {
        try {
            // Reapplies the stored title; if none was ever set, nothing changes.
            if (!AppUtils.isNullOrEmpty(mTitle))
                MainActivity.getInstance().setTitle(mTitle);
        } catch (Throwable th) {
            AppUtils.showDebugTrace(th);
        }
    }
}
