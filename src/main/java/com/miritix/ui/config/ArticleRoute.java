/*
 * Route that opens ArticleWebView in standalone mode and passes the built args to BaseRoute for
 * navigation.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.StringUtils;
import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.nav.NavigationController;

/**
 * Config route (@type "article") that shows one article, loaded by its id.
 */
public class ArticleRoute extends BaseRoute {

	private String articleId;

	public ArticleRoute() {

	}

	/**
	 * An article id already present in the incoming args wins; the configured one fills in when it
	 * is missing.
	 */
	@Override
	public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
		// The builder is seeded with the incoming args, and the id check below reads from it.
		ArticleWebView.Builder b = new ArticleWebView.Builder(args);
		if (StringUtils.isEmpty(b.articleId())) {
			b.articleId(articleId);
		}
		// Standalone is forced to true on every route, whatever the args said. The return value is
		// whatever BaseRoute.route gives.
		return super.route(controller, route, b.setStandAlone(true).bundle());
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	@Override
	public Class<?> getFragmentClass() {
		// The fragment class BaseRoute shows for this route.
		return ArticleWebView.class;
	}
}
