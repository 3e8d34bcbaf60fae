/*
 * Runs a text search and shows the matching articles in ArticleGrid's layout, replacing the
 * category request with a paged search call. Results arrive through the retrofit callback and are
 * passed to ArticleGrid's onResult and onError. Paging, hasMore and the empty state therefore work
 * as they do for categories. Refresh is a no-op, so isRefreshing is never set and each result is
 * appended.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.services.ArticleSearchQueryParam;
import com.miritix.services.EntityList;
import com.miritix.ui.CmsApp;
import com.miritix.ui.services.ArticleService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Layout(name="article_grid_frag")
public class ArticleSearchView extends ArticleGrid implements Callback<EntityList<Article>>{

	/**
	 * Replaced in onCreate by the query argument, which is null if the builder never set one.
	 */
	String query = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		query = new ArticleSearchView.Builder(getArguments()).query();
	}
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		//only allow loading more results, refresh is disabled
		pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	@Override
	public void loadArticles() {
		if(startLoading()){

			ArticleSearchQueryParam params = new ArticleSearchQueryParam();
			params.setSearchTerm(query);
			// getCurrentPage is 0 before the first result, so the first search asks for page 1.
			params.setPageNumber(getCurrentPage() + 1);
			params.setPageSize(20);
			params.setSiteName(CmsApp.config().getSiteName());
			params.setFilterCriteria(new ArrayList<>());
			
			App.log().debug(this,"searching.. %s",App.serialize(params));
			// The loading flag set by startLoading is cleared only when success or failure
			// forwards the response to onResult or onError.
			ArticleService.articleSvc().Search(params,true, this);
			
		}
	}
	
	@Override
	public void refresh() {
		//disabled
	}

	@Override
	public void failure(RetrofitError error) {
		// Routed into ArticleGrid's onError so the loading flag and pull indicator are reset.
		onError(error);
	}

	@Override
	public void success(EntityList<Article> articles, Response response) {
		App.log().debug(this,"results %s",articles.getEntities().size());
		onResult(articles);
	}
	
	/**
	 * Adds the search query to ArticleGrid.Builder's keys.
	 */
	public static class Builder extends ArticleGrid.Builder{
		
		
		private static final String KEY_QRY = "query";

		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}

		public String query(){
			return bundle.getString(KEY_QRY);
		}
		
		public ArticleSearchView.Builder query(String query){
			bundle.putString(KEY_QRY, query);
			return this;
		}
		
		
	}
}
