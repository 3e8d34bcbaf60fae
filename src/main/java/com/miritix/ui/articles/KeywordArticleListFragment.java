/*
 * Lists articles in a ListView, with this fragment acting as the view proxy for a
 * DataSourceAdapter over dataSource. The adapter calls createView to inflate a row and bindView to
 * fill in the title, the relative publish time and the first image. The inflater is only set in
 * afterViewCreated, so rows cannot be created before that runs. Loading feedback is shown as an
 * overlay only when articles are already listed.
 */
package com.miritix.ui.articles;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.services.Article;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.R;
import com.miritix.widgets.AdapterViewProxy;
import com.miritix.widgets.DataSource;
import com.miritix.widgets.DataSourceAdapter;
import com.miritix.widgets.ListDataSource;

@Layout(name="keyword_article_list_frag")
public class KeywordArticleListFragment extends AsyncFeedbackFragment implements AdapterViewProxy<Article> {

	@InjectView(name="list") ListView list;
	/**
	 * Starts empty; the adapter and showFeedbackAsOverlay both read this same instance.
	 */
	DataSource<Article> dataSource = new ListDataSource<Article>();
	private LayoutInflater inflator;
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		DataSourceAdapter<Article> adapter = new DataSourceAdapter<Article>(dataSource, this);
		inflator = LayoutInflater.from(getActivity());
		list.setAdapter(adapter);
	}
	
	@Override
	public boolean showFeedbackAsOverlay() {
		// With zero articles this returns false; with one or more it returns true.
		return dataSource.size() > 0;
	}
	
	@Override
	public View createView(int index, Article article) {
		// Rows are inflated with no parent, and bindView fills them in.
		return inflator.inflate(R.layout.article_list_item, null);
	}
	
	@Override
	public void bindView(int index, View view, Article article) {
		// With no images the url stays empty. ViewBinder.image then skips loading, so the icon
		// is cleared first: a recycled row does not keep the earlier article's thumbnail.
		String image = "";
		// Only the first image is used; a null or empty image list leaves the url empty.
		if(article.getImages()!=null && article.getImages().size()>0){
			image = article.getImages().get(0).getUrl();
		}
		new ViewBinder(view)
		.text(R.id.text, article.getTitle())
		.text(R.id.date, DateFormatting.timeAgo(article.getPublishedDate()))
		.image(R.id.icon, (android.graphics.drawable.Drawable) null)
		.image(R.id.icon, image);
	}
	
}
