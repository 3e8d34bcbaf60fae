/*
 * Shows a category's articles in a pull-to-refresh grid, loading them page by page and merging
 * each result into a shared list data source that backs the adapter. Pulling up fetches the next
 * page through loadArticles, and pulling down fetches page one through refresh. Both set the
 * loading flag, so only one request runs at a time, and onResult uses isRefreshing to choose
 * between prepending new articles and appending a page. The list, page number and hasMore flag are
 * saved as instance state and restored in onViewStateRestored, so onResume and setUserVisibleHint
 * only start a first load while currentPage is still 0. Tapping a cell opens a video, gallery or
 * paged article screen, passing on the web view arguments from this fragment's own arguments with
 * the category ad id filled in.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.Callback;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.AdManager;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.R;
import com.miritix.ui.cms.CmsArticleType;
import com.miritix.ui.cms.CmsCategory;
import com.miritix.ui.services.ArticleService;
import com.miritix.widgets.DataSource;
import com.miritix.widgets.DataSourceAdapter;
import com.miritix.widgets.ListDataSource;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@Layout(name = "article_grid_frag")
public class ArticleGrid extends AsyncFeedbackFragment implements
		Callback<EntityList<Article>>, PullToRefreshBase.OnRefreshListener2<GridView>,
		AdapterView.OnItemClickListener {

	/**
	 * Keys for the instance state written in onSaveInstanceState and read back in
	 * onViewStateRestored.
	 */
	private static final String SKEY_HASMORE = "hasMore";
	private static final String SKEY_PAGE = "page";
	private static final String SKEY_ARTICLES = "articles";
	/**
	 * Package-visible argument key for the category id, shared with Builder.setCategory and
	 * getCategory.
	 */
	static final String KEY_CAT_ID = "categoryId";

	/**
	 * Backing list for the adapter; onResult appends or prepends to it, and onItemClick indexes it
	 * with the clicked position.
	 */
	DataSource<Article> dataSource = new ListDataSource<Article>();

	@InjectView(name = "pull_refresh_grid")
	protected PullToRefreshGridView pulltoRefresh;
	protected GridView gridView;
	protected CmsCategory category;
	/**
	 * Last page number returned by a non-refresh load; 0 means nothing has been paged in yet, and
	 * the next page load asks for currentPage + 1.
	 */
	private int currentPage = 0;
	/**
	 * Set by refresh so the next onResult merges page one into the top of the list instead of
	 * appending it; cleared on result or error.
	 */
	private boolean isRefreshing;
	/**
	 * Keeps requests from overlapping; set by startLoading or refresh and cleared in
	 * loadingFinished.
	 */
	private boolean loading = false;
	/**
	 * Becomes false once a page comes back shorter than its page size; startLoading then refuses
	 * further page loads.
	 */
	private boolean hasMore = true;
	private ArticleGrid.Builder args;

	@InjectView
	protected ViewGroup bottomAd;
	@InjectView
	protected ViewGroup topBar;

	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The category is looked up only when an id was passed; otherwise it stays null, which the
		// logging and onItemClick check for.
		if (getArguments().containsKey(KEY_CAT_ID)) {
			category = CmsApp.config()
					.category(getArguments().getString(KEY_CAT_ID));
		}
		// arguments, including those passed on to the webview fragment
		args = new ArticleGrid.Builder(getArguments());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		App.log().debug(this, "setUserVisibleHint %s %s",isVisibleToUser, category != null ? category.getName() : "{null}");
		
		// if grid already created, load articles
		if (isVisibleToUser && gridView != null && currentPage == 0) {
			loadArticles();
		}
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		pulltoRefresh.setOnRefreshListener(this);
		// The end-edge proxy (false, true) relabels the pull-up gesture, which loads the next page
		// rather than refreshing.
		pulltoRefresh.getLoadingLayoutProxy(false, true).setPullLabel("Pull to load more");
		pulltoRefresh.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("Release to load more");
		gridView = pulltoRefresh.getRefreshableView();
		
		//decide on the number of columns
		gridView.setNumColumns(calcNumColumns());
		
		// createAdapter lets subclasses swap the cell adapter; the result is wrapped in an
		// animation adapter, which is given the grid so it can track which cells to animate.
		adapter = createAdapter(dataSource);
		SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(
				adapter);
		animAdapter.setShouldAnimate(true);
		animAdapter.setAbsListView(gridView);
		animAdapter.setInitialDelayMillis(300);
		
		gridView.setAdapter(animAdapter);
		
		gridView.setOnItemClickListener(this);

		App.log().debug(this, "afterViewCreated %s ", category != null ? category.getName() : "{null}");
	}
	
	/**
	 * Allows for overriding of the adapter by subclasses.
	 */
	public BaseAdapter createAdapter(DataSource<Article> dataSource){
		return new ArticleGridAdapter(getActivity(), dataSource,
				R.layout.article_grid_cell);
	}

	/**
	 * Uses at least two columns, otherwise as many cells of gidCellWidth as fit the display width;
	 * for example, 1080 / 300 gives 3 through integer division.
	 */
	protected int calcNumColumns() {
		return Math.max(2,Units.displayWidth() / Units.dimen(R.dimen.gidCellWidth));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// All three puts share one try, so a serialization failure skips saving the page number
		// and hasMore as well.
		try {
			outState.putString(SKEY_ARTICLES,
					App.serialize(dataSource.data()));
			outState.putInt(SKEY_PAGE, currentPage);
			outState.putBoolean(SKEY_HASMORE, hasMore);
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}

	
	/**
	 * Ads are loaded again when the fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden){
			try{
				// loadAds does nothing once the ad is loaded; any exception it throws, such as
				// when category is null, is only logged.
				loadAds();
			}catch(Exception e){
				App.log().warn(this, e);
			}
		}
	}

	public void loadAds() {
		// adsLoaded keeps the ad from being created twice while the fragment stays started; the
		// category must have a non-empty ad id.
		if (!adsLoaded && StringUtils.isNotEmpty(category.getAdId())) {
			adsLoaded = true;
			// an ad shown earlier holds the placeholder's slot and id
			bottomAd = (ViewGroup) getView().findViewById(R.id.bottomAd);
			AdManager.create(bottomAd, category.getAdId(), "Bottom");
		}
	}

	/**
	 * Reset in onStop, so each return from a stopped state creates the ad again once.
	 */
	boolean adsLoaded = false;
	@Override
	public void onStop() {
    	adsLoaded = false;
		super.onStop();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {

			try {

				// The page number and hasMore are read only after the articles deserialize, so a
				// failure here leaves all three at their current values.
				dataSource.update((ArrayList<Article>) App.deserialize(
						savedInstanceState.getString(SKEY_ARTICLES),
						ArticleService.listof(Article.class)));

				{
					currentPage = savedInstanceState.getInt(SKEY_PAGE);
					hasMore = savedInstanceState.getBoolean(SKEY_HASMORE);
				}
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
    }

	@Override
	public void onResume() {
		super.onResume();

		// Loads only for the visible fragment with an empty list on page 0; restored state fills
		// the list and sets currentPage, so nothing is fetched again.
		if (getUserVisibleHint() && dataSource.size() == 0 && currentPage == 0)
			loadArticles();
		
		
		try{
			loadAds();
		}catch(Exception e){
			App.log().warn(this, e);
		}
	}

	public void loadArticles() {
		if (startLoading()) {
			App.log().debug(this, "loadArticles %s",category != null ? category.getName() : "{null}");
			// Requests the page after the last one loaded; results come back through onResult or
			// onError.
			category.getArticles(currentPage + 1, true, this);
		}
	}

	public void refresh() {
		// Skips startLoading's hasMore check, since page one can always be fetched again; a pull
		// made while a load is in flight is ignored.
		if (!loading) {
			loading = true;
			isRefreshing = true;
			setState(AsyncFeedbackView.FeedbackState.Loading);
			category.getArticles(1, false, this);
		}
	}

	/**
	 * Also ends the pull-to-refresh indicator, whichever gesture started the load.
	 */
	private void loadingFinished() {
		loading = false;
		pulltoRefresh.onRefreshComplete();
	}

	/**
	 * Returns true and marks loading only when no request is in flight and more pages exist;
	 * subclasses call it before issuing their own request.
	 */
	protected boolean startLoading() {
		if (!loading && hasMore) {
			loading = true;
			setState(AsyncFeedbackView.FeedbackState.Loading);
			return true;
		}
		return false;
	}

	@Override
	public void onResult(EntityList<Article> result) {

		ArrayList<Article> articles = result.getEntities();
		App.log().debug(this, "result %s returned",articles.size());
		// Loading ends before the list is touched, so new requests may start from here on.
		loadingFinished();
		setState(AsyncFeedbackView.FeedbackState.Hidden);

		//process differently if we are refreshing 
		//only need to add articles that were missing from the current article list.
		//check for duplications would give us what we need.
		if (isRefreshing) {
			
			isRefreshing = false;
			
			// LinkedHashMap keeps the fetched order while ids already shown are removed; for
			// example, fetched A, B, C with B and C on screen leaves only A to insert.
			HashMap<String, Article> artIndex = new LinkedHashMap<String,Article>();
			//adding all articles to map
			for (Article article : articles) artIndex.put(article.getArticleId(), article);
			
			//remove current articles from map 
			for (Article article : dataSource.data()){
				if (artIndex.containsKey(article.getArticleId()))
					artIndex.remove(article.getArticleId());
				
				//we can stop if we're empty 
				if (artIndex.size() == 0) break;
			}
			
			//add new articles to current list
			if (artIndex.size() != 0){
				// New articles go in front of the existing ones in fetched order; currentPage and
				// hasMore are left alone, so paging continues from the old last page.
				dataSource.data().addAll(0, artIndex.values());
				dataSource.fireChanged();
			}
			
			return;
		} else {
			//detect if we have more articles
			currentPage = result.getPageNo();
			// A full page means more may exist: 20 articles with a page size of 20 keeps hasMore
			// true, while 13 sets it false.
			hasMore = (result.getEntities().size() == result.getPageSize()
					.intValue());
			dataSource.addAll(articles);
			
			//when over the first page and there are more pages, 
			//wait 400ms and then scroll the list down
			//to the current page beginning
			if (!hasMore || result.getEntities().size() == 0) {
				// With nothing more to load, only the pull-down gesture stays active; an empty
				// first page switches to the empty state.
				pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (currentPage == 1 && result.getEntities().size() == 0)
					setState(AsyncFeedbackView.FeedbackState.Empty);
			} else if (currentPage > 1) {
				// The runnable reads currentPage when it runs after 400 ms; with a PAGE_SIZE of
				// 20, page 3 scrolls to position 40, the first item of that page.
				Ui.runLater(new Runnable() {
					@Override
					public void run() {
						App.log().debug(ArticleGrid.class,"smooth scrolling to %s",(currentPage - 1) * CmsCategory.PAGE_SIZE);
						
						gridView.smoothScrollToPosition((currentPage - 1)
								* CmsCategory.PAGE_SIZE);
					}
				}, 400);
			}
		}
	}

	@Override
	public void onError(Throwable error) {
		// Clears both flags so the next pull can start a new request.
		super.onError(error);
		loadingFinished();
		isRefreshing = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadArticles();
	}

	/**
	 * Binds one article cell: image, title, relative date and a type overlay.
	 */
	public static class ArticleGridAdapter extends
			DataSourceAdapter<Article> {

		public ArticleGridAdapter(Context context, DataSource<Article> ds,
				int layout) {
			super(context, layout);
			setDataSource(ds);
		}

		@Override
		public void bindView(int index, View view, Article item) {
			
			//display large image if needed, depends on configuration
			String imageUrl = item.getThumbnailURL();
			// When configured, the article's first image replaces the thumbnail, but only if it
			// has at least one image.
			if(CmsApp.config().loadLargeImagesInCategory()){
				if(item.getImages() != null && item.getImages().size() > 0){
					imageUrl = item.getImages().get(0).getUrl();
				}
			}
			if (StringUtils.isNotEmpty(imageUrl)) {
				CmsApp.imageLoader(getContext()).load(imageUrl)
						.noFade().into((ImageView) view.findViewById(R.id.articleimage));
			}

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.getTitle());

			TextView pubDate = (TextView) view.findViewById(R.id.pubdate);
			pubDate.setText(DateFormatting.timeAgo(item.getDisplayDate()));
			
			ImageView overlay = (ImageView) view.findViewById(R.id.overlay);
			
			// 21: video, 20: gallery
			if (item.getType() == CmsArticleType.VIDEO)
				overlay.setImageResource(R.drawable.article_type_video_icon);
			else
			if (item.getType() == CmsArticleType.GALLERY)
				overlay.setImageResource(R.drawable.article_type_gallery_icon);
			
			// The overlay is hidden only for NEWS; every other type shows it.
			overlay.setVisibility(item.getType() == CmsArticleType.NEWS ? View.GONE : View.VISIBLE);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any failure while building or starting the target screen is caught and logged below.
		try {
			Article article = dataSource.get(position);
			FragmentViewActivity.Builder frag = new FragmentViewActivity.Builder();

			// 21: video, 20: gallery
			if (article.getType() == CmsArticleType.VIDEO) {
				frag.setFragmentClass(ArticleWebView.class)
						.setTitle(article.getTitle()).setArgs(createArticleWebViewArgs().setArticle(article).bundle());
			} else if (article.getType() == CmsArticleType.GALLERY) {
				frag.setFragmentClass(GalleryView.class).setTitle(article.getTitle())
						.setArgs(new GalleryView.Builder().setArticle(article).bundle());
			} else {
				//when user selects an article, create a page with user scrollable 
				//articles that surround the current one.
				if (category != null) {
					// Passes at most 50 articles around the selection: selected 60 of 100 gives
					// the range 35 to 85, and selected 10 gives 0 to 50, or the list size if that
					// is smaller.
					int end = dataSource.data().size(), selected = dataSource
							.data().indexOf(article), start = 0;

					if (selected > 25) {
						start = (selected - 25);
						end = Math.min(end, selected + 25);
					} else {
						end = Math.min(end, 50);
					}

					// The selected id lets the pager open at the tapped article within the passed
					// window.
					frag.setFragmentClass(ArticleViewPager.class)
							.setTitle(category.getName())
							.setArgs(
									new ArticleViewPager.Builder()
											.setCategory(category.getId())
											.setSelected(article.getArticleId())
											.articles(
													new ArrayList<Article>(
															dataSource
																	.data()
																	.subList(
																			start,
																			end)))
											// pass the webview arguments to the
											// pager
											.articleWebViewArgs(createArticleWebViewArgs().bundle())
											.bundle());
				} else {
					//no category was set. create a single page to 
					//view the article with no other article options.
					frag.setFragmentClass(ArticleWebView.class)
							.setTitle(article.getTitle()).setArgs(createArticleWebViewArgs().setArticle(article).bundle());
				}
			}
			
			frag.start(getActivity());
		} catch (Throwable t) {
			App.log().error(this, t);
		}
	}

	/**
	 * Copies the nested web view bundle so the per-article setters do not write into this
	 * fragment's arguments; the category ad id is used only when the passed arguments leave adUrl
	 * empty.
	 */
	private ArticleWebView.Builder createArticleWebViewArgs() {
		ArticleWebView.Builder webViewArgs = new ArticleWebView.Builder(
				args.articleWebViewArgs() == null ? null : new Bundle(
						args.articleWebViewArgs()));

		if (category != null
				&& StringUtils.isNotEmpty(category.getAdId())
				&& StringUtils.isEmpty(webViewArgs.adUrl())) {
			//this can be set to an other value/empty by the webview arguments
			webViewArgs.adUrl(category.getAdId());
		}
		
		return webViewArgs;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Typed accessors over the fragment argument bundle; ArticleList and ArticleSearchView extend
	 * it with their own keys.
	 */
	public static class Builder extends Fragment.Builder<ArticleGrid> {

		private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";

		public Builder() {
		}

		public Builder(Bundle args) {
			super(args);
		}

		public ArticleGrid.Builder setCategory(final String id) {
			bundle.putString(KEY_CAT_ID, id);
			return this;
		}

		public String getCategory() {
			return bundle.getString(KEY_CAT_ID);
		}

		/**
		 * Nested bundle passed on to every web view this grid opens; null when none was set.
		 */
		public Bundle articleWebViewArgs() {
			return bundle.getBundle(KEY_WEBVIEWARGS);
		}

		public ArticleGrid.Builder articleWebViewArgs(final Bundle b) {
			bundle.putBundle(KEY_WEBVIEWARGS, b);
			return this;
		}

	}

	@Override
	public boolean showFeedbackAsOverlay() {
		return dataSource.size() > 0;
	}

}
