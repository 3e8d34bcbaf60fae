/*
 * Fragment that shows one web page, read from the "url" argument its Builder writes, in a WebView
 * with back, forward, reload and stop actions in the options menu. WebChrome records load progress
 * and asks the activity to rebuild the menu; onPrepareOptionsMenu then derives item state and the
 * progress bar from that number and the WebView's history. WebClient only logs load errors.
 * WebView pause and resume follow the fragment's own.
 */
package com.miritix.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;

@Layout(name="webbrowser")
public class WebBrowser  extends Fragment {

	public static String 			ROUTE="webbrowser";
	
	@InjectView(name="loading")
	ProgressBar 		loadingView; 
	
	@InjectView(name="webview")
	WebView				webView;
	private WebClient	webClient;
	/**
	 * Last progress reported by WebChrome, 0 to 100; onPrepareOptionsMenu treats both 0 and 100 as
	 * not loading.
	 */
	public int loadingProgress;
	private MenuItem				menuBack;
	private MenuItem				menuForward;
	private MenuItem				menuStopLoading;
	private MenuItem				menuReload;
	private WebChrome chrome;
	
	/**
	 * Writes and reads the page URL in the fragment's argument bundle under the key "url";
	 * afterViewCreated wraps getArguments() in a Builder to read it back.
	 */
	public static class Builder extends Fragment.Builder<WebBrowser>{

		private static final String KEY_URL = "url";

		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}

		public String url() {
			return bundle.getString(KEY_URL);
		}

		public Builder url(String s) {
			bundle.putString(KEY_URL, s);
			return this;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	

	class WebChrome extends WebChromeClient{
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true tells the WebView the message is handled here; the try keeps a
			// logging failure from escaping the callback.
			try{
				App.log().info(this, "%s(ln:%s): %s", consoleMessage.messageLevel(), consoleMessage.lineNumber(), consoleMessage.message());
			}catch (Exception e) {
				App.log().warn(this, e);
			}
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int progress) {
			try{
				// If the fragment has no activity, getActivity() returns null; the resulting
				// exception is logged instead of thrown.
				loadingProgress=progress;
				loadingView.setProgress(loadingProgress);
				getActivity().supportInvalidateOptionsMenu();
			}catch(Exception e){
				App.log().warn(this, e);
			}
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning false leaves alert handling to the WebView's default.
			return false;
		}
	}
	
	class WebClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Logs the failing URL and description after the default handling.
			App.log().error(this, "failed to load url: %s error: %s", failingUrl, description);
		}
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);    
		webSettings.setAllowFileAccess(false);    
		// setLayerType exists only from Honeycomb on, so older versions skip it.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		// Phones get single-column layout; other devices get narrow columns with a wide viewport.
		if(CmsApp.config().isPhone()){
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}else{
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUseWideViewPort(true);
		}
		webView.setWebChromeClient(chrome = new WebChrome());
		webView.setWebViewClient(webClient = new WebClient());
		// Loading comes last, after both clients are set, so progress and errors from this load
		// reach them.
		webView.loadUrl(new Builder(getArguments()).url());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		menuBack = menu.add("back");
		// setShowAsAction needs Honeycomb, so on older versions that call is skipped; the same
		// guard repeats for each item below.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			menuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuBack.setIcon(R.drawable.ic_action_navigation_back);
        menuBack.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				webView.goBack();
				return true;
			}
		});
        
        menuReload = menu.add("reload");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			menuReload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuReload.setIcon(R.drawable.ic_action_navigation_refresh);
        menuReload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				webView.reload();
				return true;
			}
		});
        
        menuStopLoading = menu.add("stop loading");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			menuStopLoading.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuStopLoading.setIcon(R.drawable.ic_action_navigation_cancel);
        menuStopLoading.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				webView.stopLoading();
				return true;
			}
		});
        
        
        menuForward = menu.add("forward");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			menuForward.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuForward.setIcon(R.drawable.ic_action_navigation_forward);
        menuForward.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				webView.goForward();
				return true;
			}
		});
        
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Before the WebView exists, back and forward are disabled and reload and stop are hidden.
		if(webView==null){
	        if(menuBack != null){
	        	menuBack.setEnabled(false);
	        }
	        
	        if(menuForward!=null){
	            menuForward.setEnabled(false);
	        }
	        
	        if(menuStopLoading != null)
	        	menuStopLoading.setVisible(false);
	        
	        if(menuReload != null)
	        	menuReload.setVisible(false);
	        
		}else{
			 if(menuBack != null){
		        	menuBack.setEnabled(webView.canGoBack());
		        }
		        
		        if(menuForward!=null){
		            menuForward.setEnabled(webView.canGoForward());
		        }
		        
		        // E.g. progress 45 counts as loading: reload hidden, stop shown, progress bar
		        // visible; at 0 or 100 it is the reverse.
		        boolean isLoading = loadingProgress!=0 && loadingProgress!=100;
		        
		        if(menuReload != null)
		        	menuReload.setVisible(!isLoading);
		        
		        if(menuStopLoading != null)
		        	menuStopLoading.setVisible(isLoading);
		        
		        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the fragment's resume to the WebView; onPause does the same for pausing.
		webView.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}
}
