/*
 * An ArticleGrid that loads articles matching a keyword from ArticleService and is itself the
 * Retrofit callback for that request. The Builder adds site, group and keyword to the ArticleGrid
 * arguments and puts "news" as the default site. afterViewCreated stores the arguments in args and
 * limits pull-to-refresh to the end of the grid. loadArticles sends the request only when
 * startLoading allows it. The response goes to onResult on success or to onError on failure, and
 * refresh does nothing.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.services.ArticleService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Layout(name="article_grid_frag")
public class KeywordSearchView extends ArticleGrid implements Callback<EntityList<Article>>{

	/**
	 * Set in afterViewCreated; loadArticles reads it, so the view must exist before articles are
	 * loaded.
	 */
	private Builder args;

	public static class Builder extends ArticleGrid.Builder{

		private static final String KEY_SITE = "site";
		private static final String KEY_GROUP = "group";
		private static final String KEY_KW = "keyword";
		public Builder() {}
		public Builder(Bundle arguments) {
			super(arguments);
		}
		@Override
		public Bundle defaultBundle() {
			// Adds "news" as the site on top of the parent's default arguments.
			Bundle b = super.defaultBundle();
			b.putString(KEY_SITE, "news");
			return b;
		}
		public String site(){
			return bundle.getString(KEY_SITE);
		}
		public Builder site(String site){
			bundle.putString(KEY_SITE, site);
			return this;
		}
		public String group(){
			return bundle.getString(KEY_GROUP);
		}
		public Builder group(String group){
			bundle.putString(KEY_GROUP, group);
			return this;
		}
		public String keyword(){
			return bundle.getString(KEY_KW);
		}
		public Builder keyword(String keyword){
			bundle.putString(KEY_KW, keyword);
			return this;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		// Only pulling from the bottom triggers the widget; pulling from the top is turned off,
		// and refresh is empty anyway.
		pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		args = new Builder(getArguments());
	}
	
	@Override
	public void loadArticles() {
		// The request is sent only when startLoading returns true.
		if(startLoading()){
			// The call is asynchronous; this fragment gets the result through success or failure.
			ArticleService.articleSvc().GetArticlesByKeyword(
					args.site(),
					args.group(), 
					args.keyword(), this);
		}
	}

	@Override
	public void refresh() {}
	
	@Override
	public void failure(RetrofitError error) {
		onError(error);
	}

	@Override
	public void success(EntityList<Article> articles, Response resp) {
		// Logs how many articles came back, which reads getEntities() on the response.
		App.log().debug(this, "results %s", articles.getEntities().size());
		// The whole EntityList is passed on to the grid's result handling.
		onResult(articles);
	}
}
