/*
 * Routes to the article search screen and passes the configured keyword to the view as its search
 * query.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleSearchView;
import com.miritix.ui.nav.NavigationController;

public class ArticleSearchRoute extends BaseRoute {
	public static final String ROUTE = "article.search";
	private String keyword;

	public ArticleSearchRoute() {

	}

	@Override
	public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
		// Layers the keyword onto the incoming args with ArticleSearchView.Builder.
		// BaseRoute.route then stores the resulting bundle and sets the title.
		return super.route(controller, route, new ArticleSearchView.Builder(args).query(keyword).bundle());
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public Class<?> getFragmentClass() {
		// Overrides any configured fragment class, so this route always builds an
		// ArticleSearchView.
		return ArticleSearchView.class;
	}
}
