/*
 * Route that opens ArticleGrid for a configured category and passes the built args to BaseRoute
 * for navigation.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.StringUtils;
import com.miritix.ui.articles.ArticleGrid;
import com.miritix.ui.nav.NavigationController;

/**
 * Config route (@type "category") that shows the article grid of one CmsCategory, named by its id.
 */
public class CmsCategoryRoute extends BaseRoute {

	private String category;

	public CmsCategoryRoute() {

	}

	/**
	 * A category already present in the incoming args wins; the configured one fills in when it is
	 * missing.
	 */
	@Override
	public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
		// The builder is seeded with the incoming args, and the category check below reads from
		// it.
		ArticleGrid.Builder b = new ArticleGrid.Builder(args);
		if (StringUtils.isEmpty(b.getCategory())) {
			b.setCategory(category);
		}
		// The args, with the category filled in where needed, go to BaseRoute.route, and its
		// result is returned unchanged.
		return super.route(controller, route, b.bundle());
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public Class<?> getFragmentClass() {
		// The fragment class BaseRoute shows for this route.
		return ArticleGrid.class;
	}
}
