/*
 * Pages horizontally through articles with one web view fragment per page, opening at the article
 * whose id was passed as selected. The list comes from the serialized articles argument when
 * present, wrapped in a one-page EntityList so it takes the same onResult path as a category
 * fetch. Otherwise the category's first page is requested. onResult replaces the list, installs a
 * new state adapter and schedules the scroll to the selected article. Each page gets a copy of the
 * nested web view arguments, with the category ad id filled in when those leave adUrl empty.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.Callback;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.CmsApp;
import com.miritix.ui.cms.CmsCategory;
import com.miritix.ui.services.AppService;

import java.util.ArrayList;

@Layout(name = "article_viewpager")
public class ArticleViewPager 
	extends Fragment 
	implements Callback<EntityList<Article>>, ViewPager.OnPageChangeListener{

	@InjectView(name = "pager")
	ViewPager viewPager;

	private Builder args;
	private CmsCategory category;
	/**
	 * Replaced wholesale in onResult, after which a new adapter is set so getCount matches the new
	 * list.
	 */
	ArrayList<Article> articles = new ArrayList<Article>();

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		
		// args is first set here, and onResult and the adapter both read it, so it must be
		// assigned before either runs.
		args = new ArticleViewPager.Builder(getArguments());
		
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(1);
		
		category = CmsApp.config().category(args.getCategory());
		
		articles = args.articles();
		if(articles != null && articles.size() > 0){
			EntityList<Article> list = new EntityList<Article>();
			list.setEntities(articles);
			list.setPageNo(1);
			list.setPageSize(articles.size());
			list.setTotalEntities(articles.size());
			onResult(list);
		}else{
			// With no passed articles and no category, nothing loads and the pager stays without
			// an adapter.
			if (category != null)
				category.getArticles(1, true, ArticleViewPager.this);
		}
	}

	@Override
	public void onResult(EntityList<Article> result) {
		articles = result.getEntities();
		viewPager.setAdapter(new Adapter(getChildFragmentManager()));
		scrollToArticle(args.getSelected());
	}

	public void scrollToArticle(String articleId){
		// Linear search by article id; an unknown or missing selected id leaves the pager at its
		// first page.
		for(int i=0;i < articles.size();i++){
			if(articles.get(i).getArticleId().equals(articleId)){
				//need to use final cause it's used by anon runnable
				final int pos = i;
				App.log().debug(this,"Selecting article %s",pos);
				// Only the first match is used, and the page change is posted to run after 300 ms
				// instead of being set at once.
				viewPager.postDelayed(new Runnable() {
					@Override
					public void run() {
						App.log().debug(ArticleViewPager.this,"Selecting article %s",pos);
						viewPager.setCurrentItem(pos);
					}
				}, 300);
				
				break;
			}
		}
	}
	
	@Override
	public void onError(Throwable error) {
		Ui.toast("failed to load articles");
		App.log().error(this, error);
	}

	/**
	 * Builds a new web view fragment for each position; a state adapter may destroy off-screen
	 * fragments and call getItem for them again.
	 */
	class Adapter extends FragmentStatePagerAdapter{

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			
			// The nested bundle is copied so the per-page setters do not alter the stored
			// arguments, and each page is marked as not standalone.
			ArticleWebView.Builder webViewArgs = new ArticleWebView.Builder(
					args.articleWebViewArgs() == null ? null
							: new Bundle(args.articleWebViewArgs()))
					.setArticle(articles.get(position))
					.setCategotyId(args.getCategory())
					.setStandAlone(false);
			
			App.log().debug(ArticleViewPager.this,"creating article fragment %s - %s",position,articles.get(position).getTitle());
			
			if (category != null
					&& StringUtils.isNotEmpty(category.getAdId())
					&& StringUtils.isEmpty(webViewArgs.adUrl())) {
				webViewArgs.adUrl(category.getAdId());
			}
			
			
			return webViewArgs.build();
		}

		@Override
		public int getCount() {
			return articles.size();
		}
		
	}

	public static class Builder extends Fragment.Builder<ArticleViewPager>{
		
		private static final String KEY_ARTICLES = "articles";
		/**
		 * This key differs from ArticleGrid's category key; the two builders write separate
		 * bundles.
		 */
		private static final String KEY_CAT_ID = "category";
		private static final String KEY_SEL = "selected";
		
		private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";

		public Builder() {}

		public Builder(Bundle b) {super(b);}

		public ArrayList<Article> articles(){
			return App.deserialize(bundle.getString(KEY_ARTICLES), AppService.listof(Article.class));
		}
		
		public ArticleViewPager.Builder articles(ArrayList<Article> articles){
			bundle.putString(KEY_ARTICLES, App.serialize(articles));
			return this;
		}
		
		public ArticleViewPager.Builder setCategory(String id){
			bundle.putString(KEY_CAT_ID, id);
			return this;
		}
		
		public ArticleViewPager.Builder setSelected(String articleId){
			bundle.putString(KEY_SEL,articleId);
			return this;
		}
		
		public String getCategory(){
			return bundle.getString(KEY_CAT_ID);
		}
		
		public String getSelected(){
			return bundle.getString(KEY_SEL);
		}
		
		public Bundle articleWebViewArgs() {
			return bundle.getBundle(KEY_WEBVIEWARGS);
		}

		public ArticleViewPager.Builder articleWebViewArgs(final Bundle b) {
			bundle.putBundle(KEY_WEBVIEWARGS, b);
			return this;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * The title is the category name for every page; with a null category the exception is only
	 * logged.
	 */
	@Override
	public void onPageSelected(final int pos) {
		try{
			//set title
			getActivity().setTitle(category.getName());
		}catch(Exception e){
			App.log().error(this,e);
		}
	}
	
}
