// Stand-in for the WebView engine: Robolectric's WebView loads nothing and runs no script.
// Registered in src/test/resources/robolectric.properties. loadUrl fetches the page (the
// redirects go through the client's shouldOverrideUrlLoading, cookies through CookieManager),
// keeps it and calls the client's onPageFinished; evaluateJavascript runs the page's inline
// scripts once, then the given script, with Rhino in one scope per page, and hands the result
// JSON-encoded to the callback, as a WebView does. Callbacks run on the main looper.
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(value = WebView.class, isInAndroidSdk = false)
public class ShadowWebViewEngine extends ShadowWebView {
	static final Pattern INLINE_SCRIPT = Pattern.compile("<script(?![^>]*\\ssrc=)[^>]*>(.*?)</script>",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

	@RealObject
	WebView realView;
	String page;
	Scriptable scope;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		try {
			HttpURLConnection conn = open(url);
			while (conn.getResponseCode() / 100 == 3) {
				url = conn.getHeaderField("Location");
				WebViewClient client = getWebViewClient();
				if (client != null && client.shouldOverrideUrlLoading(realView, url))
					return;
				conn = open(url);
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			page = out.toString(StandardCharsets.UTF_8.name());
			scope = null;
			final String finishedUrl = url;
			onMainLooper(() -> {
				WebViewClient client = getWebViewClient();
				if (client != null)
					client.onPageFinished(realView, finishedUrl);
			});
		} catch (final IOException e) {
			final String failingUrl = url;
			onMainLooper(() -> {
				WebViewClient client = getWebViewClient();
				if (client != null)
					client.onReceivedError(realView, e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
							: WebViewClient.ERROR_CONNECT, String.valueOf(e), failingUrl);
			});
		}
	}

	/** A GET with the CookieManager's cookies for the URL; cookies set by the reply are stored. */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null)
			conn.setRequestProperty("Cookie", cookie);
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
				for (String value : header.getValue())
					CookieManager.getInstance().setCookie(url, value);
		return conn;
	}

	@Implementation
	@Override
	protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
		super.evaluateJavascript(script, callback);
		String json = "null";
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			if (scope == null) {
				scope = cx.initStandardObjects();
				Matcher m = INLINE_SCRIPT.matcher(page == null ? "" : page);
				while (m.find()) {
					try {
						cx.evaluateString(scope, m.group(1), "page", 1, null);
					} catch (RhinoException e) {
						System.err.println("page script: " + e.getMessage());
					}
				}
			}
			Object value = NativeJSON.stringify(cx, scope, cx.evaluateString(scope, script, "evaluateJavascript", 1, null), null, null);
			if (value instanceof String)
				json = (String) value;
		} catch (RhinoException e) {
			System.err.println("evaluateJavascript: " + e.getMessage());
		} finally {
			Context.exit();
		}
		if (callback != null) {
			final String result = json;
			onMainLooper(() -> callback.onReceiveValue(result));
		}
	}

	static void onMainLooper(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
