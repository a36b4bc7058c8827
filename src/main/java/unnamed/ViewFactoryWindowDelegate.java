/*
 * Passes context, window and callback unchanged to the base delegate, and answers every view
 * creation request with null, whatever the parent, tag name, context or attributes.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatCallback;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

/**
 * A {@link BaseWindowDelegate} whose view creation hook creates no views.
 */
class ViewFactoryWindowDelegate extends BaseWindowDelegate {

    ViewFactoryWindowDelegate(Context context, Window window,
                              AppCompatCallback callback) {
        super(context, window, callback);
    }

    @Override
    View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

}
