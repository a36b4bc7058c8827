package unnamed;

import android.support.v7.app.AppCompatCallback;

interface DelegateCallback extends AppCompatCallback {
}
