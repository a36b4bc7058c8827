/*
 * Turns a YouTube video into a playable media URL. It loads the video's page in a WebView, injects
 * a parsing script once the page finishes, and reads back a JSON list of quality and url pairs.
 * From API 19 the list arrives through an evaluateJavascript callback; below that it arrives as
 * the message of a JavaScript alert. The links are matched against the preferred quality, written
 * into the player view and reported as success or failure. A page answer of "inappropriate" leads
 * through a confirmation dialog to a sign-in WebView, and reaching the logged-in URL restarts the
 * whole load. mIsExited, mLoadingVideo and AppStateManager's current song decide whether a late
 * result is still used.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.music.MainActivity;
import com.music.main.PlayerYoutubeView;
import com.musicforyoutube.R;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeUrlLoader {
	public final static int JELLY_BEAN_MR1 = 9;
	final static int NET_GETTING_JAVASCRIPT_FILE = 1;
	/**
	 * Failure message used when links arrived but could not be parsed or held no usable quality.
	 */
	final static String CAN_NOT_PLAY = "Can not play the video";

	/**
	 * Only logs when the garbage collector finalizes this loader.
	 */
	@Override
	protected void finalize() throws Throwable {
		DebugLog.trace("finalize PlayerActivity DESTROYED");
		super.finalize();
	}

	public YoutubeUrlLoader (PlayerYoutubeView playingVideoView){
		mPlayingVideoView = playingVideoView;
	}
	
	PlayerYoutubeView mPlayingVideoView = null;
	WebView mWebScriptor = null;
	WebView _webView = null;
	VideoInfo mLoadingVideo = null;
	
	/**
	 * Set only by exit and never cleared. Once true, onPageFinished and _taskProcessVideoLinks
	 * return without any callback.
	 */
	boolean mIsExited = false;
	
	public void exit(){
		mIsExited = true;
		mPlayingVideoView = null;
	}
	
	/**
	 * The page URL is the configured YoutubeLink format with the video id filled in. From KitKat
	 * the WebView work is posted to the UI thread; below that it runs on the calling thread. When
	 * another video is playing and this one is not the current song, the method returns and the
	 * busy animation stays shown.
	 */
	public void loadVideoMp4URL(VideoInfo videoInfo){
		this.mLoadingVideo = videoInfo;
		mPlayingVideoView.showBusyAnimation();
		if (mPlayingVideoView.isPlaying()  && videoInfo != AppStateManager.playingInfo.currentSongInfo)
			return;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    		final String urlYt = String.format(AppStateManager.getVersionInfo().YoutubeLink, videoInfo.id);
    		MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	showWebView(urlYt);
                }
    		});
    	}else
    		showWebView(String.format(AppStateManager.getVersionInfo().YoutubeLink, videoInfo.id));
	}
	/**
	 * Makes sure the parser script is injected only once per WebView, even if onPageFinished fires
	 * again.
	 */
	boolean isPageFinished = false;
	
	/**
	 * Prefers parse_code.txt from the app folder and falls back to the bundled resource when that
	 * file is missing or shorter than 512 characters. The "javascript:" prefix lets loadUrl run
	 * the text as script on older APIs.
	 */
	String getJavaScriptCode(){
		String jsRs = null;
		jsRs = FileUtils.readFileAsString(AppConstants.FOLDER_APP, "parse_code.txt");
		if(jsRs == null || jsRs.length() < 512){
			jsRs = FileUtils.readResourceAsString("parse_code.txt");
		}	
		
		return "javascript:"+jsRs;
	}
	
	@SuppressLint("JavascriptInterface")
	private void showWebView(String url){
		final WebJsBridge bridge = new WebJsBridge(MainActivity.getInstance());
		
		// The previous load's WebView is torn down before the next one is made.
		cleanWebView();
		// A fresh WebView is made for each load. JavaScript has to be on for the injected script
		// and the alert path to run.
		_webView = new WebView(MainActivity.getInstance());
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setDomStorageEnabled(true);

		
		// Injected page script reaches the bridge under the name WebAppJSI. Only from API 17 on,
		// where page script can call no more than the @JavascriptInterface methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			_webView.addJavascriptInterface(bridge, "WebAppJSI");
		// Below API 19 the links come back through a JavaScript alert.
		_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// The alert is confirmed at once so the page is not left blocked, and its message
				// is treated as the JSON link list. Returning true means no alert is shown.
				result.confirm();
				taskProcessVideoLinks(message);
				return true;
			}
		});
		
		// Reset before the client is installed so the first onPageFinished of this load injects
		// the script.
		isPageFinished = false;
		_webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	// A load error tears down the WebView and reports a network failure. Unlike the
		    	// other failure paths, this one does not call doNext.
		    	cleanWebView();
				if (mPlayingVideoView != null) 
					mPlayingVideoView.onVideoMp4URLFailed(mLoadingVideo, "Network error.", 0);
                super.onReceivedError(view, errorCode, description, failingUrl);
		    }
		    
		    public void onPageFinished(WebView view, String url){
		    	// Also stops when exit was called or the WebView has since been torn down by an
		    	// error or a newer load.
		    	if(MainActivity.getInstance() == null || _webView == null || mIsExited || isPageFinished)
		    		return;
		    	isPageFinished = true;
		    	
		    	final String scriptCode = getJavaScriptCode();
		    	
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    		_webView.evaluateJavascript(scriptCode, null);
		    	}else
		    		_webView.loadUrl(scriptCode);
		    	
		    	_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		    	
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    		// The callback value is JSON-encoded, so it is unwrapped with JsonParser. On a
		    		// parse error, or a value that is no string (null when the script fails), sJson
		    		// stays empty and is treated as an empty link list.
		    		_webView.evaluateJavascript("getJSIVideoUrl()", new ValueCallback<String>() {
		    			@Override
		    			public void onReceiveValue(String s) 
		    			{
		    				if(s != null) {
		    		    		String sJson = "";

		    		    		try {
		    		    			sJson = new JsonParser().parse(s).getAsString();
		    		    		} catch(RuntimeException e){
		    		    		}
		    					
		    					// The value "inappropriate" starts the age-confirmation flow: the
		    					// WebView and all cookies are cleared, and the user is asked to
		    					// sign in.
		    					if(sJson.equals("inappropriate")){
		    						cleanWebView();
		    						try{
		    							android.webkit.CookieManager.getInstance().removeAllCookie();
		    						}catch (Throwable ex){}
			    					isCancelDialog = false;
		    						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		    						
		    						builder.setTitle("Confirmation");
		    						builder.setMessage("This video may be inappropriate for some users, please sign in to confirm age?");
		    						
		    						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    							
		    							@Override
		    							public void onClick(DialogInterface dialog, int which) {
			    							isCancelDialog = true;
		    								showConfirmAge();
		    							}
		    							
		    						});
		    						
		    						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    							
		    							@Override
		    							public void onClick(DialogInterface dialog, int which) {
		    								dialog.dismiss();
		    							}
		    						});
		    						
		    						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				    					@Override
				    					public void onDismiss(DialogInterface arg0) {
				    						if(!isCancelDialog)
				    							taskProcessVideoLinks("");
				    					}
				    				});
				    					
				    					builder.show();
		    					}else
		    						taskProcessVideoLinks(sJson);
		    				}
		    			}
		    		});
		    	}else{
		    		// getVideoUrl() is evaluated inside alert(...), so its return value becomes
		    		// the alert message that onJsAlert receives.
		    		_webView.loadUrl(String.format("javascript:alert(%s);", "getVideoUrl()"));
		    	}
		    }
		});
		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webView.loadUrl(url);
	}
	/**
	 * Turns off scripting, detaches both clients, stops, destroys and forgets the view. Any
	 * exception is swallowed, so teardown never throws into the caller, even when called from
	 * inside this WebView's own callbacks.
	 */
	private void cleanWebView(){
		try{
    		if(_webView != null){
	    		synchronized(_webView){
			    	_webView.getSettings().setJavaScriptEnabled(false);
			    	_webView.getSettings().setDomStorageEnabled(false);
			    	_webView.setWebChromeClient(null);
			    	_webView.setWebViewClient(null);
			    	_webView.clearCache(true);
			    	_webView.stopLoading();
			    	_webView.destroy();
			    	_webView = null;
	    		}
    		}
		}catch(Throwable e){}		
	}
	WebView _wvConfirmAge = null;
	/**
	 * Shows a dialog holding a WebView that opens the configured age-confirmation URL. The body
	 * layout is sized to the full screen width and height.
	 */
	private void showConfirmAge(){
		final Dialog dlg = new Dialog(MainActivity.getInstance());
    	FrameLayout layout = (FrameLayout)MainActivity.getInstance().getLayoutInflater().inflate(R.layout.webbrowser, null);
    	_wvConfirmAge = (WebView) layout.findViewById(R.id.webview);
	    LinearLayout layoutInfo = (LinearLayout)layout.findViewById(R.id.layout_body);
	    int w = AppUtils.getScreenWidth();
	    int h = AppUtils.getScreenHeight();
	    android.widget.FrameLayout.LayoutParams lpa = new FrameLayout.LayoutParams(w, h);
	    layoutInfo.setLayoutParams(lpa);
		
			dlg.setContentView(YoutubeUrlLoader.createDialogContainerWithContent(layout));
		// Closed without signing in (back): the failure is reported and the next video plays.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				taskProcessVideoLinks("");
			}
		});
		dlg.show();
		
    	_wvConfirmAge.getSettings().setJavaScriptEnabled(true);
    	_wvConfirmAge.getSettings().setDomStorageEnabled(true);

		
		_wvConfirmAge.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// A URL that starts with the signal's loggedInUrl counts as signed in: this view's
		    	// scripting and clients are switched off, the dialog closes and the load restarts
		    	// for the same video.
		    	if(url.indexOf(AppStateManager.getSignal().loggedInUrl) == 0){
		    		try{
			    		if(_wvConfirmAge != null){
				    		synchronized(_wvConfirmAge){
				    			_wvConfirmAge.getSettings().setJavaScriptEnabled(false);
				    			_wvConfirmAge.getSettings().setDomStorageEnabled(false);
				    			_wvConfirmAge.setWebChromeClient(null);
				    			_wvConfirmAge.setWebViewClient(null);
				    			_wvConfirmAge.clearCache(true);
				    			_wvConfirmAge.stopLoading();
				    			_wvConfirmAge = null;
				    		}
			    		}
		    		}catch(Throwable e){}

		    		// dismiss, unlike cancel, does not run the cancel listener, so no failure is
		    		// reported on this path.
		    		dlg.dismiss();
		    		loadVideoMp4URL(mLoadingVideo);
		    	} else{
		    		// Other URLs are kept inside this WebView, which loads them here.
		    		view.loadUrl(url);
		    		return true;
		    	}
		        // Returning true on both branches keeps navigation under this method's control;
		        // the logged-in page itself is never loaded.
		        return true;
		    }			    
		    
		});
		_wvConfirmAge.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_wvConfirmAge.loadUrl(AppStateManager.getSignal().confirmAgeUrl);
	}
	public static FrameLayout createDialogContainer() {
		return new FrameLayout(MainActivity.getInstance());
	}

	/**
	 * Wraps the inflated layout in a new FrameLayout to use as dialog content.
	 */
	public static FrameLayout createDialogContainerWithContent(View content) {
		final FrameLayout container = YoutubeUrlLoader.createDialogContainer();
		container.addView(content);
		return container;
	}
	
	/**
	 * Shows the toast only while the player is playing.
	 */
	public void taskShowMessage(String msg){
		if (mPlayingVideoView.isPlaying())
			Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Records whether OK was pressed in the "inappropriate" dialog. OK also dismisses that dialog,
	 * so the dismiss listener uses this flag to tell OK apart from Cancel, back or an outside tap.
	 * Any of those leaves it false and passes "" to report the video as unavailable.
	 */
	boolean isCancelDialog = false;
	/**
	 * Entry point for every link result, from the alert, the value callback and both dialogs. Any
	 * throwable from the processing is swallowed, so these callbacks never propagate an exception.
	 */
	public void taskProcessVideoLinks(String jSonVideoLinks){
        try{
            	_taskProcessVideoLinks(jSonVideoLinks);
        }catch(Throwable e){
        	
        }
		
	}
	
	/**
	 * Expects a JSON array of objects with "quality" and "url". Null or empty input, input that
	 * is not such an array, or one with neither the preferred quality nor 360, reports failure
	 * and skips to the next video.
	 */
	public void _taskProcessVideoLinks(String jSonVideoLinks) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	 {
		String videoQuality = "";
		String urlDownload = "";
		
		// The result is dropped silently when BusyViewManager has no instance, when a different
		// song than the one loading is playing, or after exit.
		if(BusyViewManager.getInstance() == null)
			return;
		VideoInfo currentSong = AppStateManager.playingInfo.currentSongInfo;
		if(mPlayingVideoView.isPlaying() && currentSong != mLoadingVideo)
			return;
		if (mIsExited)
			return;
		if (jSonVideoLinks == null){
			mPlayingVideoView.onVideoMp4URLFailed(mLoadingVideo, "This video is removed from youtube or unavailable in your country", 0);
			mPlayingVideoView.doNext();
			return;
		}
		mWebScriptor = null;
		if(jSonVideoLinks != null && jSonVideoLinks.length() != 0) {
			try {
	    		JSONArray arrJson = new JSONArray(jSonVideoLinks);
        		Dictionary<String,String> qualityUrlMapping = new Hashtable<String,String>();
				int iLenArr = arrJson.length();
				for (int iCount=0; iCount<iLenArr; iCount++) {
					String quality = ((JSONObject)arrJson.get(iCount)).getString("quality");
					String url = ((JSONObject)arrJson.get(iCount)).getString("url");
					// For a duplicate quality, the first URL is kept; for example, two "360"
					// entries leave the first one's url.
					if(qualityUrlMapping.get(quality) == null)		// only keep if not exists
						qualityUrlMapping.put(quality, url);
				}

				String preferredQuality = AppStateManager.getQuality();
				boolean  isHD = false;
				// isHD only says that a 720 link exists, whatever quality is chosen for playback.
				if (qualityUrlMapping.get("720") != null)
					isHD = true;
				
				String mediaUrl = null;
				// Example: links for 360 and 720 with preferred "480". There is no 480 entry, so
				// playback uses the 360 URL with quality "360", while urlDownload takes the 720
				// URL because isHD is true.
				if (qualityUrlMapping.get(preferredQuality) != null){
					videoQuality = preferredQuality;
					mediaUrl = qualityUrlMapping.get(preferredQuality);
				}else{
					mediaUrl = qualityUrlMapping.get("360");
					videoQuality = "360";
				}
				// for download
				if(isHD)
					urlDownload = qualityUrlMapping.get("720");
				else
					urlDownload = mediaUrl;
				
				if (mediaUrl != null){
					mPlayingVideoView.mQuality = videoQuality;
					// True only when playback itself uses 720, for example when the preferred
					// quality is "720" and that link exists.
					mPlayingVideoView.mIsQualityHD = videoQuality.equals("720");
					mPlayingVideoView.mMediaUrl = mediaUrl;
					mPlayingVideoView.mQualityUrlMapping = qualityUrlMapping;
					mPlayingVideoView.mIsHDExisted = isHD;
					mLoadingVideo.urlDownload = urlDownload;
					if (mPlayingVideoView != null) 
						mPlayingVideoView.onVideoMp4URLSuccess();
				}else{
					mPlayingVideoView.onVideoMp4URLFailed(mLoadingVideo, CAN_NOT_PLAY, 0);
					mPlayingVideoView.doNext();
				}
		    }catch(Throwable eJson){
				mPlayingVideoView.onVideoMp4URLFailed(mLoadingVideo, CAN_NOT_PLAY, 0);
				mPlayingVideoView.doNext();
		    }
		}else{
			mPlayingVideoView.onVideoMp4URLFailed(mLoadingVideo, "This video is removed from youtube or unavailable in your country", 0);
			mPlayingVideoView.doNext();
		}
	}
}
