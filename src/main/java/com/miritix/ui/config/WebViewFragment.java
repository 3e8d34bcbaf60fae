/*
 * Shows a page or an HTML string in a WebView created for each view. The address comes from the
 * "url" argument, read and written through Builder. onCreateView creates the WebView with
 * JavaScript on and the client hooks installed, and captures the arguments. onStart loads the
 * content, so it depends on onCreateView having run first. Resume and pause are passed on to the
 * WebView, and the WebView is destroyed together with its view.
 */
package com.miritix.ui.config;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miritix.app.Fragment;

public class WebViewFragment extends Fragment {
	public static class Builder extends Fragment.Builder<WebViewFragment> {
		/**
		 * Bundle key shared by the builder's getter and setter.
		 */
		private static final String KEY_URL = "url";

		public Builder() {

		}

		public Builder(Bundle args) {
			super(args);
		}

		String url() {
			return bundle.getString(KEY_URL);
		}

		public WebViewFragment.Builder url(String url) {
			bundle.putString(KEY_URL, url);
			return this;
		}
	}

	private WebView webView;
	private WebViewFragment.Builder args;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(createWebChromeClient());
		args = new WebViewFragment.Builder(this.getArguments());
		return webView;
	}

	/**
	 * Subclasses can override these hooks to change page or browser-chrome handling; by default
	 * plain clients are used.
	 */
	protected WebChromeClient createWebChromeClient() {
		return new WebChromeClient();
	}

	protected WebViewClient createWebViewClient() {
		return new WebViewClient();
	}

	@Override
	public void onResume() {
		webView.onResume();
		super.onResume();
	}

	@Override
	public void onStart() {
		// Content is loaded on every start, so returning to the fragment loads it again.
		String url = args.url();
		// A value that begins with "<" is taken as HTML markup, for example "<p>Hi</p>", and
		// loaded directly. Anything else, null included, goes to loadUrl.
		if (url != null && url.startsWith("<")) {
			webView.loadData(url, "text/html", null);
		} else {
			webView.loadUrl(args.url());
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// A new WebView is made with each view, so this one is released with its view.
		webView.destroy();
		super.onDestroyView();
	}
}
