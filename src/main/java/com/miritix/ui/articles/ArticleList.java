/*
 * Shows the same category feed as ArticleGrid as a single-column list, reusing its loading,
 * paging, state saving and click handling and changing only the column count and the adapter. Its
 * adapter binds a list item layout with image, title and relative date.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.R;
import com.miritix.widgets.DataSource;

public class ArticleList extends ArticleGrid {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.log().debug(this,"CREATE %s",savedInstanceState);
	}

	@Override
	protected int calcNumColumns() {
		return 1; //we have list
	}


	@Override
	public BaseAdapter createAdapter(DataSource<Article> dataSource) {
		return  new Adapter(getActivity(), dataSource);
	}

	public static class Adapter extends ArticleGrid.ArticleGridAdapter{
		
		public Adapter(Context context,  DataSource<Article> dataSource) {
			super(context, dataSource, R.layout.article_list_item);		
		}

		/**
		 * Unlike the grid cell, no type overlay is bound, and an article with no image URL gets
		 * the gallery icon drawable, so a row's image view is set on every bind.
		 */
		@Override
		public void bindView(int index, View view, Article item) {
			//display large image if needed, depends on configuration
			String imageUrl = item.getThumbnailURL();
			if(CmsApp.config().loadLargeImagesInCategory()){
				if(item.getImages() != null && item.getImages().size() > 0){
					imageUrl = item.getImages().get(0).getUrl();
				}
			}
			if (StringUtils.isNotEmpty(imageUrl)) {
				CmsApp.imageLoader(getContext()).load(imageUrl)
						.noFade().into((ImageView) view.findViewById(R.id.articleimage));
			} else {
				CmsApp.imageLoader(getContext()).load(R.drawable.article_type_gallery_icon)
				.noFade().into((ImageView) view.findViewById(R.id.articleimage));
				
			}
			
			
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(item.getTitle());
			
			TextView pubdate = (TextView)view.findViewById(R.id.pubdate);
			pubdate.setText(DateFormatting.timeAgo(item.getDisplayDate()));
		}
	}
	
	/**
	 * Adds no keys; the category and web view argument keys of ArticleGrid.Builder apply
	 * unchanged.
	 */
	public static class Builder extends ArticleGrid.Builder{

		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
			
		}
		
	}

	
}
