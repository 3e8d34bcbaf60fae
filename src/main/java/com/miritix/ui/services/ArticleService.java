/*
 * Fetches articles, galleries, related articles, comments, article bodies and search results from
 * remote service endpoints, and caches many of the results. Most fetch methods build a key with
 * cacheKey and call tryGet first. Only when tryGet returns false do they issue a remote call,
 * whose Request subclass carries the same key and a cache time. The FromCache methods rebuild
 * those same keys to read stored pages without any request, so a change to any key must be made in
 * both places. updateCommentCache rewrites cached comment pages using the same 20-item paging that
 * getComments requests.
 */
package com.miritix.ui.services;

import android.text.Html;

import com.miritix.Callback;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.errors.OfflineError;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.services.ArticleSearchQueryParam;
import com.miritix.services.ArticlesService;
import com.miritix.services.Comment;
import com.miritix.services.CommentsService;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.MultimediaService;
import com.miritix.services.RelatedArticle;
import com.miritix.services.RelatedArticleService;
import com.miritix.ui.CmsApp;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

import retrofit.client.Response;

public class ArticleService extends AppService {

	// 15 minutes
	public static final long COMMENTS_CACHE_TIME = 900000L;
	/**
	 * Also 15 minutes in milliseconds; used for article lists, searches, article bodies and, by
	 * reuse, nothing else in this class.
	 */
	public static final long ARTICLE_CACHE_TIME = 900000L;

	/**
	 * Sent as the page size in getComments and used by updateCommentCache to slice pages, so the
	 * two stay aligned only while both read this constant.
	 */
	private static final int COMMENTS_PAGE_SIZE = 20;

	/**
	 * Each of these accessors returns the service interface bound to one endpoint name through the
	 * inherited svc helper.
	 */
	public static ArticlesService articleSvc() {
		return svc("Articles.svc", ArticlesService.class);
	}

	public static MultimediaService multimediaSvc() {
		return svc("Multimedia.svc", MultimediaService.class);
	}

	public static RelatedArticleService relatedSvc() {
		return svc("RelatedArticle.svc", RelatedArticleService.class);
	}

	public static CommentsService commentsSvc() {
		return svc("Comments.svc", CommentsService.class);
	}

	/**
	 * Never cached. When offline the callback gets an OfflineError at once and no request is made.
	 */
	public static void related(String articleId,
			Callback<ArrayList<RelatedArticle>> callback) {

		if (!App.isOnline()) {
			callback.onError(new OfflineError());
		} else {
			relatedSvc().GetRelatedArticlesByArticleId(articleId,
					new RelatedArticleListRequest(callback));
		}
	}

	public static void getMultiMediaItem(String articleId, int numItems,
			Callback<EntityList<GalleryItem>> callback) {

		// The key includes numItems, so asking for 5 and for 10 items of the same article caches
		// two separate entries.
		final String key = cacheKey(articleId, numItems);

		if (!tryGet(key, true, callback,
				new TypeReference<EntityList<GalleryItem>>() {
				})) {

			// Gallery results are cached for COMMENTS_CACHE_TIME (15 minutes), and the call always
			// asks for the "Original" size starting at page 1.
			final AppService.Request<EntityList<GalleryItem>> req = new GalleryRequest(
					callback, key, COMMENTS_CACHE_TIME);

			multimediaSvc().GetGalleryArticleItems(articleId, "Original", 1,
					numItems, req);
		}
	}

	/**
	 * Reads the cache only and never issues a request. The result may be null. Reads the page
	 * getArticles stores with getCrops true.
	 */
	public static EntityList<Article> getArticlesFromCache(String url,
			int pageNo, int pageSize, boolean getMetaArticles){
		final String key = cacheKey(url, pageNo, pageSize, getMetaArticles, true);
		TypeReference<EntityList<Article>> type = new TypeReference<EntityList<Article>>() {
		};
		return Cache.getNoExpire(key, null, null, type);
	}
	
	public static void getArticles(String url, int pageNo, int pageSize,
			boolean getMetaArticles, boolean cache,
			Callback<EntityList<Article>> callback) {
		// Defaults getCrops to true, which yields the same key that getArticlesFromCache reads.
		getArticles(url, pageNo, pageSize, getMetaArticles, true, cache, callback);
	}

	public static void getArticles(String url, int pageNo, int pageSize,
			boolean getMetaArticles, boolean getCrops, boolean cache,
			Callback<EntityList<Article>> callback) {

		// getCrops is part of the key, so cropped and uncropped lists of the same page are cached
		// separately.
		final String key = cacheKey(url, pageNo, pageSize, getMetaArticles,
				getCrops);

		App.log().info(ArticleService.class, "getArticles %s useCache:%s", key,
				cache);

		if (!tryGet(key, cache, callback,
				new TypeReference<EntityList<Article>>() {
				})) {

			final AppService.Request<EntityList<Article>> req = new ArticleListRequest(
					callback, key, ARTICLE_CACHE_TIME);

			// The number of path segments picks the endpoint. For example, "news/local" splits
			// into 2 parts and calls GetArticlesForSiteByCategory("news", "local"), while 3 to 6
			// parts map to the SubCategories2 to SubCategories5 variants. String.split drops
			// trailing empty parts, so "news/local/" also gives 2.
			final String[] segs = url.split("/");

			switch (segs.length) {

			case 2:
				articleSvc().GetArticlesForSiteByCategory(segs[0], segs[1],
						pageNo, pageSize, getMetaArticles, getCrops, req);
				break;
			case 3:
				articleSvc().GetArticlesForSiteBySubCategories2(segs[0],
						segs[1], segs[2], pageNo, pageSize, getMetaArticles,
						getCrops, req);
				break;
			case 4:
				articleSvc().GetArticlesForSiteBySubCategories3(segs[0],
						segs[1], segs[2], segs[3], pageNo, pageSize,
						getMetaArticles, getCrops, req);
				break;
			case 5:
				articleSvc().GetArticlesForSiteBySubCategories4(segs[0],
						segs[1], segs[2], segs[3], segs[4], pageNo, pageSize,
						getMetaArticles, getCrops, req);
				break;
			case 6:
				articleSvc().GetArticlesForSiteBySubCategories5(segs[0],
						segs[1], segs[2], segs[3], segs[4], segs[5], pageNo,
						pageSize, getMetaArticles, getCrops, req);
				break;
			// A single segment, or more than 6, reaches the callback as an error with no request
			// sent.
			default:
				callback.onError(new Exception("invalid url: " + url));
				break;
			}
		}
	}
	
	public static EntityList<Article> getMultiMediaArticlesFromCache(String url, String breadcrumb, int pageNo, int pageSize)
	{
		// Must match the key built in getMultiMediaArticles, which uses the breadcrumb as passed,
		// before any default is applied.
		final String key = cacheKey(url, pageNo, pageSize, breadcrumb);
		TypeReference<EntityList<Article>> type = new TypeReference<EntityList<Article>>() {
		};
		return Cache.getNoExpire(key, null, null, type);
	}

	public static void getMultiMediaArticles(String url, String breadcrumb,
			int pageNo, int pageSize, boolean cache,
			Callback<EntityList<Article>> callback) {

		// The key is built from the caller's breadcrumb before it is replaced by "multimedia"
		// below, so an empty breadcrumb is cached under the empty value.
		final String key = cacheKey(url, pageNo, pageSize, breadcrumb);

		if (!tryGet(key, cache, callback,
				new TypeReference<EntityList<Article>>() {
				})) {

			final AppService.Request<EntityList<Article>> req = new ArticleListRequest(
					callback, key, ARTICLE_CACHE_TIME);

			final String[] segs = url.split("/");

			String site = url;
			String size = "original";

			// For any url that is not exactly site/size, the whole url is sent as the site and the
			// size falls back to "original".
			if (segs.length != 2) {
				App.log()
						.warn(ArticleService.class,
								"multimedia url should be in the form: site/size eg. news/original - currentUrl");
			} else {
				site = segs[0];
				size = segs[1];
			}

			if (StringUtils.isEmpty(breadcrumb)) {
				App.log()
						.warn(ArticleService.class,
								"multimedia breadcrumb is empty... multimedia assumed");
				breadcrumb = "multimedia";
			}

			multimediaSvc().GetMultimediaArticles(site, size, pageNo, pageSize,
					breadcrumb, req);
		}
	}

	public static void search(String keyword, int pageNo, int pageSize,
			boolean cache, boolean cacheResults,
			Callback<EntityList<Article>> callback) {

		final String key = cacheKey("search", keyword, pageNo, pageSize);

		// When cache is false, tryGet is skipped and a request is always sent. cacheResults
		// separately decides whether the response is stored, by passing the key or null.
		if (!cache
				|| !tryGet(key, cache, callback,
						new TypeReference<EntityList<Article>>() {
						})) {

			final AppService.Request<EntityList<Article>> req = new ArticleListRequest(
					callback, cacheResults ? key : null, ARTICLE_CACHE_TIME);

			final ArticleSearchQueryParam p = new ArticleSearchQueryParam();
			p.setSearchTerm(keyword);
			p.setPageNumber(pageNo);
			p.setPageSize(pageSize);
			p.setSiteName(CmsApp.config().getSiteName());
			// An empty filter list is sent, so results are limited only by term, paging and the
			// configured site name.
			p.setFilterCriteria(new ArrayList<>());

			articleSvc().Search(p, false, req);
		}
	}

	public static void keywordSearch(String site, String group, String keyword,
			boolean cache, boolean cacheResults,
			Callback<EntityList<Article>> callback) {

		// The key has no paging values because GetArticlesByKeyword takes none.
		final String key = cacheKey("kw.search", site, group, keyword);

		if (!cache
				|| !tryGet(key, cache, callback,
						new TypeReference<EntityList<Article>>() {
						})) {

			final AppService.Request<EntityList<Article>> req = new ArticleListRequest(
					callback, cacheResults ? key : null, ARTICLE_CACHE_TIME);

			articleSvc().GetArticlesByKeyword(site, group, keyword, req);
		}
	}

	public static EntityList<Article> getSearchArticlesFromCache(String keyword, int pageNo, int pageSize)
	{
		final String key = cacheKey("search", keyword, pageNo, pageSize);
		TypeReference<EntityList<Article>> type = new TypeReference<EntityList<Article>>() {
		};
		return Cache.getNoExpire(key, null, null, type);
	}
	
	public static EntityList<Article> getKeywordSearchArticlesFromCache(String site, String group, String keyword)
	{
		final String key = cacheKey("kw.search", site, group, keyword);
		TypeReference<EntityList<Article>> type = new TypeReference<EntityList<Article>>() {};
		return Cache.getNoExpire(key, null, null, type);
	}
	
	public static void getComments(String site, String articleId, int pageNo,
			Callback<EntityList<Comment>> callback) {

		// The same "comment"/site/articleId/page key is rebuilt by updateCommentCache, which
		// rewrites these entries.
		final String key = cacheKey("comment", site, articleId, pageNo);

		if (!tryGet(key, true, callback,
				new TypeReference<EntityList<Comment>>() {
				})) {

			final AppService.Request<EntityList<Comment>> req = new CommentListRequest(
					callback, key, COMMENTS_CACHE_TIME);

			// Comments are always requested with order 1 and COMMENTS_PAGE_SIZE items per page.
			final int order = 1;
			articleSvc().GetArticleCommentsForSiteByArticleId(site, articleId,
					pageNo, COMMENTS_PAGE_SIZE, order, true, req);
		}
	}

	/**
	 * Treats data as the full comment list from the first comment on. For each page 1..pageNo
	 * already in the cache, it replaces that page's entities with the matching slice of data.
	 */
	public static void updateCommentCache(String site, String articleId,
			int pageNo, ArrayList<Comment> data) {

		App.log().debug(ArticlesService.class,
				"updating comemnt cache: %s %s %s %s", site, articleId, pageNo,
				data.size());

		// update every cached page filled by the comments
		for (int p = 1; p <= pageNo; p++) {

			final String key = cacheKey("comment", site, articleId, p);

			TypeReference<EntityList<Comment>> type = new TypeReference<EntityList<Comment>>() {
			};
			final EntityList<Comment> cachedValue = Cache.get(key, type);

			if (cachedValue != null) {

				// Example with data of 45 comments and pageNo 3: page 1 takes 0..20, page 2 takes
				// 20..40 and page 3 takes 40..45. With only 30 comments, page 3 starts at 40,
				// fails the range check and is left unchanged.
				final int start = (p - 1) * COMMENTS_PAGE_SIZE;
				final int end = Math.min(p * COMMENTS_PAGE_SIZE, data.size());

				// The second clause admits empty data on page 1 (start 0, end 0), so that page is
				// rewritten with an empty list.
				if ((start >= 0 && start < data.size() && end > start && end <= data
						.size()) || (start == 0 && end == 0)) {

					App.log().debug(ArticlesService.class,
							"updating comemnt cache entry: %s start:%s end: %s",
							key, start, end);

					cachedValue.setEntities(new ArrayList<Comment>(data
							.subList(start, end)));

					// Re-stored with a fresh COMMENTS_CACHE_TIME. Pages missing from the cache are
					// not created.
					final String serialized = App.serialize(cachedValue);
					Cache.add(key, cachedValue, serialized, COMMENTS_CACHE_TIME);

				} else {
					App.log().debug(ArticlesService.class,
							"updating comemnt cache - invalid page entry: %s start:%s end: %s",
							key, start, end);
				}
			} else {
				App.log().debug(ArticlesService.class,
						"updating comemnt cache - entry not in cache: %s", key);
			}
		}
	}

	public static void getArticle(String articleId,
			Callback<Article> callback) {

		if (!App.isOnline()) {
			callback.onError(new OfflineError());
		} else {
			// Always requests from the "News" site, with all three flags true, and never caches.
			// Offline callers get an OfflineError without a request.
			articleSvc().GetArticleForSiteByArticleId("News", articleId, true,
					true, true, new ArticleRequest(callback));
		}
	}

	/**
	 * Converts HTML in each article's title and synopsis to plain text before the base Request
	 * handles the result, so whatever it passes on already holds the cleaned text.
	 */
	public static class ArticleListRequest extends
			AppService.Request<EntityList<Article>> {

		public ArticleListRequest(Callback<EntityList<Article>> cb,
				String cacheKey, long cacheTime) {
			super(cb, cacheKey, cacheTime);
		}

		public ArticleListRequest(Callback<EntityList<Article>> cb) {
			super(cb);
		}

		@Override
		public void success(EntityList<Article> result, Response resp) {

			for (Article a : result.getEntities()) {
				ArticleService.cleanArticle(a);
			}

			super.success(result, resp);
		}
	}

	public static class ArticleRequest extends AppService.Request<Article> {

		public ArticleRequest(Callback<Article> cb, String cacheKey,
				long cacheTime) {
			super(cb, cacheKey, cacheTime);
		}

		public ArticleRequest(Callback<Article> cb) {
			super(cb);
		}

		@Override
		public void success(Article result, Response resp) {
			ArticleService.cleanArticle(result);
			super.success(result, resp);
		}
	}

	public static class RelatedArticleListRequest extends
			AppService.Request<ArrayList<RelatedArticle>> {

		public RelatedArticleListRequest(Callback<ArrayList<RelatedArticle>> cb,
				String cacheKey, long cacheTime) {
			super(cb, cacheKey, cacheTime);
		}

		public RelatedArticleListRequest(Callback<ArrayList<RelatedArticle>> cb) {
			super(cb);
		}

		/**
		 * Iterates the plain list itself, since related results are not wrapped in an EntityList.
		 */
		@Override
		public void success(ArrayList<RelatedArticle> result, Response resp) {

			for (RelatedArticle a : result) {
				ArticleService.cleanArticle(a);
			}

			super.success(result, resp);
		}
	}

	public static class GalleryRequest extends
			AppService.Request<EntityList<GalleryItem>> {

		public GalleryRequest(Callback<EntityList<GalleryItem>> cb,
				String cacheKey, long cacheTime) {
			super(cb, cacheKey, cacheTime);
		}

		public GalleryRequest(Callback<EntityList<GalleryItem>> cb) {
			super(cb);
		}

		@Override
		public void success(EntityList<GalleryItem> result, Response resp) {
			for (GalleryItem a : result.getEntities()) {
				ArticleService.cleanArticle(a);
			}
			super.success(result, resp);
		}
	}

	/**
	 * Only non-empty comment bodies are converted from HTML to plain text. Empty ones are left
	 * untouched.
	 */
	public static class CommentListRequest extends
			AppService.Request<EntityList<Comment>> {

		public CommentListRequest(Callback<EntityList<Comment>> cb,
				String cacheKey, long cacheTime) {
			super(cb, cacheKey, cacheTime);
		}

		public CommentListRequest(Callback<EntityList<Comment>> cb) {
			super(cb);
		}

		@Override
		public void success(EntityList<Comment> result, Response resp) {

			for (Comment a : result.getEntities()) {
				if (StringUtils.isNotEmpty(a.getBody())) {
					a.setBody(Html.fromHtml(a.getBody()).toString());
				}
			}

			super.success(result, resp);
		}
	}

	/**
	 * Accepts null and skips empty fields. Html.fromHtml drops tags and decodes entities, so
	 * "<b>Hi</b> &amp; bye" becomes "Hi & bye".
	 */
	public static void cleanArticle(Article a) {
		if (a != null) {
			if (StringUtils.isNotEmpty(a.getSynopsis())) {
				a.setSynopsis(Html.fromHtml(a.getSynopsis()).toString());
			}
			if (StringUtils.isNotEmpty(a.getTitle())) {
				a.setTitle(Html.fromHtml(a.getTitle()).toString());
			}
		}
	}

	public static void cleanArticle(RelatedArticle a) {
		if (a != null) {
			if (StringUtils.isNotEmpty(a.getSynopsis())) {
				a.setSynopsis(Html.fromHtml(a.getSynopsis()).toString());
			}
			if (StringUtils.isNotEmpty(a.getTitle())) {
				a.setTitle(Html.fromHtml(a.getTitle()).toString());
			}
		}
	}

	/**
	 * Gallery items have only their blurb converted.
	 */
	public static void cleanArticle(GalleryItem a) {
		if (a != null) {
			if (StringUtils.isNotEmpty(a.getBlurb())) {
				a.setBlurb(Html.fromHtml(a.getBlurb()).toString());
			}
		}
	}

	public static void getArticleBody(String site, String articleId,
			boolean cache, Callback<ArticleBody> cb) {

		// The key holds only the articleId, so the same article requested for two sites shares one
		// cache entry.
		final String key = cacheKey("articleBody", articleId);

		// Uses the plain Request with no HTML cleaning. The key is passed only when cache is true,
		// so an uncached fetch never stores its result.
		if (!tryGet(key, cache, cb, ArticleBody.class)) {
			articleSvc().GetArticleBodyForSiteByArticleId(site, articleId,
					false, new Request<ArticleBody>(cb, cache ? key : null,
							ARTICLE_CACHE_TIME));
		}
	}

	/**
	 * Same segment dispatch as getArticles, but getCrops is fixed to true and the request has no
	 * key, so nothing is read from or written to the cache.
	 */
	public static void getArticlesNoCache(String url, int pageNo, int pageSize,
			boolean getMetaArticles,
			Callback<EntityList<Article>> callback) {

		if (!App.isOnline()) {
			callback.onError(new OfflineError());

		} else {

			final AppService.Request<EntityList<Article>> req = new ArticleListRequest(
					callback);

			final String[] segs = url.split("/");

			switch (segs.length) {

			case 2:
				articleSvc().GetArticlesForSiteByCategory(segs[0], segs[1],
						pageNo, pageSize, getMetaArticles, true, req);
				break;
			case 3:
				articleSvc().GetArticlesForSiteBySubCategories2(segs[0],
						segs[1], segs[2], pageNo, pageSize, getMetaArticles,
						true, req);
				break;
			case 4:
				articleSvc().GetArticlesForSiteBySubCategories3(segs[0],
						segs[1], segs[2], segs[3], pageNo, pageSize,
						getMetaArticles, true, req);
				break;
			case 5:
				articleSvc().GetArticlesForSiteBySubCategories4(segs[0],
						segs[1], segs[2], segs[3], segs[4], pageNo, pageSize,
						getMetaArticles, true, req);
				break;
			case 6:
				articleSvc().GetArticlesForSiteBySubCategories5(segs[0],
						segs[1], segs[2], segs[3], segs[4], segs[5], pageNo,
						pageSize, getMetaArticles, true, req);
				break;
			default:
				callback.onError(new Exception("invalid url: " + url));
				break;
			}
		}
	}
}
