/*
 * Shows an article's media gallery as a swipeable pager of images. After the view is created, it
 * rebuilds the article from the fragment arguments and asks ArticleService for its multimedia
 * items, with itself as the callback. onResult hands the returned list to a GalleryAdapter, which
 * turns each item into an ImageFrag page. While the fragment is visible, rotating the screen
 * toggles the action bar.
 */
package com.miritix.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.Callback;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.ui.articles.ArticleFragment;
import com.miritix.ui.services.ArticleService;

import java.util.ArrayList;

@Layout(name="gallery_viewpager")
public class GalleryView extends ArticleFragment implements Callback<EntityList<GalleryItem>>{

	@InjectView ViewPager pager;
	private Builder args;
	private Article article;

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		
		args = new Builder(getArguments());
		// getArticle returns null until this assignment, so nothing that reads the article should
		// run before the view is created.
		article = args.getArticle();
		ArticleService.getMultiMediaItem(article.getArticleId(), 20, this);
	}
	
	@Override
	public void onResult(EntityList<GalleryItem> result) {
		// A new adapter replaces any previous one, so a repeated result rebuilds every page from
		// the new list.
		pager.setAdapter(new GalleryAdapter(getChildFragmentManager(), result.getEntities()));		
	}

	@Override
	public void onError(Throwable error) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only a visible gallery touches the action bar, so an instance that is off screen leaves
		// the host activity's bar alone.
		if(isVisible()){
			//hide the action bar in landscape for full screen
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				((Activity)getActivity()).getSupportActionBar().hide();
			} else {
				((Activity)getActivity()).getSupportActionBar().show();
			}
		}
	}

	@Override
	public Article getArticle() {
		return article;
	}

	@Override
	public boolean shareEnabled() {
		return true;
	}

	@Override
	public boolean commentsEnabled() {
		return true;
	}

	@Override
	public void setArticle(Article article) {
		this.article = article;
		// Rebuilds the options menu so that menu state taken from the article follows the new one.
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * FragmentStatePagerAdapter keeps only the pages near the current one as live fragments and
	 * saves the state of the rest, so getItem can be called again for the same position.
	 */
	public class GalleryAdapter extends FragmentStatePagerAdapter{

		private ArrayList<GalleryItem> items;

		public GalleryAdapter(FragmentManager fm, ArrayList<GalleryItem> items) {
			super(fm);
			this.items = items;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int pos) {
			GalleryItem i = items.get(pos);
			return new ImageFrag.Builder().setImageUrl(i.getUrl()).setTitle(i.getBlurb()).build();
		}

		@Override
		public int getCount() {
			return items.size();
		}
	}
	
	public static class Builder extends Fragment.Builder<GalleryView> {

		public Builder() {
			super();
		}
		
		public Builder(Bundle args) {
			super(args);
		}
		
		/**
		 * The key is named articleId but holds the whole Article serialized by App.serialize,
		 * which getArticle reverses.
		 */
		private static final String KEY_ARTICLE_ID = "articleId";

		public Article getArticle(){
			return App.deserialize(bundle.getString(KEY_ARTICLE_ID), Article.class); 
		}

		public Builder setArticle(Article article){
			bundle.putString(KEY_ARTICLE_ID, App.serialize(article)); return this;
		}
	}
}
