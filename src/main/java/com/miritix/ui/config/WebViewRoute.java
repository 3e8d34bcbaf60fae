/*
 * Routes to a WebViewFragment, using the configured url when the navigation arguments carry none.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.StringUtils;
import com.miritix.ui.nav.NavigationController;

public class WebViewRoute extends BaseRoute {
	public static final String ROUTE = "webview";

	public WebViewRoute() {

	}

	private String url;

	@Override
	public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
		WebViewFragment.Builder b = new WebViewFragment.Builder(args);
		// A url already present in the incoming args wins. The configured one only fills a null or
		// empty value.
		if (StringUtils.isEmpty(b.url())) {
			b.url(url);
		}
		return super.route(controller, route, b.bundle());
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Class<?> getFragmentClass() {
		// Always a WebViewFragment, whatever fragment class is configured.
		return WebViewFragment.class;
	}

}
