package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Object that page JavaScript can call into.
 */
public class WebJsBridge {
    Context mContext;

    /** Instantiate the interface and set the context */
    WebJsBridge(Context c) {
        mContext = c;
    }

    /**
     * Callable from page script because of the annotation; it ignores its input.
     */
    @JavascriptInterface
    public void parseJson(String jsonStr) {
    }
}
