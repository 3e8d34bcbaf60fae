/*
 * Shows one CMS article inside a WebView and picks how to render it: a video embed, a timeline
 * embed or launcher page, a sound-slide page, a resolved meta article, an HTML page bound from a
 * raw template, or a plain URL. The fragment's arguments are read through the nested Builder in
 * onCreate. afterViewCreated configures the web view and its clients, and doLoadArticle runs once,
 * either from there or from setUserVisibleHint, fetching the article first when only an id was
 * passed. The "App" JavaScript bridge is attached only just before a template page is loaded and
 * is removed before any URL load or link navigation. After a template page loads, related articles
 * and a featured ad are pushed into it through javascript: URLs. The three templates are cached in
 * static fields shared by every instance.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miritix.Callback;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.services.ArticleImage;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.RelatedArticle;
import com.miritix.ui.AdManager;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.cms.CmsArticleType;
import com.miritix.ui.cms.CmsCategory;
import com.miritix.ui.cms.CmsFeaturedAd;
import com.miritix.ui.cms.CmsMetaArticleType;
import com.miritix.ui.services.AppService;
import com.miritix.ui.services.ArticleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Layout(name = "article_webview")
public class ArticleWebView extends ArticleFragment {
	/**
	 * Cached news template with its scripts and styles already inlined; built once by
	 * getNewsTemplate and reused by every instance in the process.
	 */
	static String newsTemplate;
	static String pageTemplate;
	static String timelineLauncherTemplate;
	/**
	 * Typed view over the fragment arguments, created in onCreate and read by almost every loading
	 * path; loadNewsArticle rebuilds it if it is still null.
	 */
	private Builder args;
	/**
	 * Set once the bottom ad has been created, so later onResume calls do not create it again.
	 */
	boolean adsLoaded = false;
	/**
	 * Set before the first load attempt, so only the first doLoadArticle call that finds a web
	 * view does anything; a failed fetch is not retried.
	 */
	boolean loaded = false;
	@InjectView (name="loading")
	View loadingView;
	@InjectView (name="webview")
	WebView webView;
	@InjectView (name="bottomAd")
	View bottomAd;
	
	private WebChrome webChrome;
	/**
	 * Kept so loadArticle can switch useBrowserForExternalUrls off while dispatching a load and
	 * back on afterwards.
	 */
	private WebClient webClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = new Builder(getArguments());
	}
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed by the template scripts, by the bridge and by the javascript: calls
        // that push related articles and the featured ad.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// When the config turns article images off, the web view does not fetch images from the
		// network.
		webSettings.setBlockNetworkImage(!CmsApp.config().loadArticleImages());
		
		if (!CmsApp.config().isPhone())
			webSettings.setUseWideViewPort(true);
		
		// The bridge is attached before the clients are set, but loadArticle removes it again
		// before loading anything.
		bridge(true);
		webView.setWebChromeClient(webChrome = new WebChrome());
		webView.setWebViewClient(webClient = new WebClient());
		
		// Loading here covers the case where setUserVisibleHint ran before the view existed and
		// found webView null.
		doLoadArticle();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The action bar is hidden in landscape and shown in every other orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			((Activity)getActivity()).getSupportActionBar().hide();
		else
			((Activity)getActivity()).getSupportActionBar().show();
	}

	/**
	 * Offers the App bridge to the page loaded next only when that page is the app's own (a raw
	 * template); a remote page gets none.
	 */
	private void bridge(boolean ownPage) {
		if (ownPage)
			webView.addJavascriptInterface(this, "App");
		else
			webView.removeJavascriptInterface("App");
	}

	/**
	 * Bridge method: fetches the article by id and opens it in a new standalone activity that
	 * keeps this view's page-template choice. The loading view stays up until the fetch returns a
	 * result or fails, and an exception while starting the request is only logged.
	 */
	@JavascriptInterface
	public void openArticle(String articleId) {
		try {
			Ui.show(loadingView);
			ArticleService.getArticle(articleId, new Callback<Article>(){
				@Override
				public void onResult(Article article) {
					new FragmentViewActivity.Builder()
						.setFragmentClass(ArticleWebView.class)
						.setArgs(new Builder().setArticle(article).setStandAlone(true).usePageTemplate(args.usePageTemplate()).bundle())
						.start(getActivity());
					loadingView.setVisibility(View.GONE);					
				}

				@Override
				public void onError(Throwable error) {
					App.log().error(ArticleWebView.this, error);
					loadingView.setVisibility(View.GONE);
				}});			
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}
	
	@JavascriptInterface
	public void openKeyword(String group, String keyword) {
		try {
			new FragmentViewActivity.Builder()
				.setTitle(group + " - " + keyword)
				.setFragmentClass(KeywordSearchView.class)
				.setArgs(new KeywordSearchView.Builder().group(group).keyword(keyword).bundle())
				.start(getActivity());
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible in a pager can be the first chance to load; the loaded flag turns later
		// calls into no-ops.
		doLoadArticle();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		// The ad is created at most once per instance, and only when an ad URL was passed.
		if (!adsLoaded && StringUtils.isNotEmpty(args.adUrl())) {
			adsLoaded = true;
			AdManager.create(bottomAd, args.adUrl());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}
	
	private void doLoadArticle() {
		try {
			if (!loaded && webView != null) {
				loaded = true;
				// With only an id in the arguments, the article is fetched and then stored and
				// loaded in the callback; the loading view is hidden on both result and error.
				if (args.getArticle() == null && StringUtils.isNotEmpty(args.articleId())) {
					try {
						Ui.show(loadingView);
						ArticleService.getArticle(args.articleId(), new Callback<Article>(){
							@Override
							public void onResult(Article article) {
								setArticle(article);	
								loadArticle(article);
								loadingView.setVisibility(View.GONE);
							}
	
							@Override
							public void onError(Throwable error) {
								App.log().error(ArticleWebView.this, error);
								loadingView.setVisibility(View.GONE);
							}});
					} catch (Exception e) {
						App.log().error(this, e);
					}						
				} else {
					// Builder.getArticle deserializes the article from the bundle on first use and
					// caches it.
					setArticle(args.getArticle());
					loadArticle(args.getArticle());
				}
			}
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}
	/**
	 * The order of the checks decides the renderer: video type first, then any body holding a
	 * timeline embed, then any article with a "path" extended property, then meta, then news for
	 * everything else. The bridge is removed first, and only the branches that load a template add
	 * it back.
	 */
	protected void loadArticle(final Article article) {
		setArticle(article);
		bridge(false);
		// External links are kept in this view while the load is dispatched. At the end, an
		// embedded view is set to send them to a WebBrowser screen and a standalone view follows
		// them itself. Loads started later from async callbacks see the final value.
		webClient.useBrowserForExternalUrls = false;
		if (article.getType() == CmsArticleType.VIDEO) {
			loadVideoArticle(article);
		} else if (tryLoadTimelineArticle(article) == true) {
			
		} else if (tryLoadSoundSlideArticle(article) == true) {
			
		} else if (article.getType() == CmsArticleType.META) {
			// A meta article that points at another article is fetched and loaded in its place
			// through this same method, so chains of meta articles are followed. Other meta kinds
			// reach loadNewsArticle, which loads the associated URL when one is set.
			if (article.getMetaArticleAssociationType() == CmsMetaArticleType.Article) {
				ArticleService.getArticle(article.getMetaArticleAssociatedId().toString(), new AppService.SimpleCallback<Article>(){
					@Override
					public void onResult(Article result) {
						loadArticle(result);
					}
				});
			} else {
				loadNewsArticle(article);
			}
		} else {
			loadNewsArticle(article);
		}
		webClient.useBrowserForExternalUrls = !args.isStandAlone();
	}
	
	/**
	 * Any article whose extended properties hold "path" is claimed here, whatever its type, and
	 * the path is loaded directly. For example, ".../show/soundslider.swf" is rewritten to
	 * ".../show/index.html".
	 */
	public boolean tryLoadSoundSlideArticle(Article article) {
		String path;
		if (article.getExtendedProperties() != null 
				&& (path = article.getExtendedProperties().get("path")) != null) {
			if (path.endsWith("soundslider.swf"))
				path = path.replace("soundslider.swf", "index.html");
			webView.loadUrl(path);
			return true;
		}
		return false;
	}
	
	/**
	 * Captures the quoted src value of the first http URL containing embed.verite.co/timeline; the
	 * lazy quantifiers stop at the first closing quote.
	 */
	static Pattern timelineArticlePattern = Pattern.compile("src=[\"'](http.*?embed\\.verite\\.co/timeline/?.*?)['\"]");
	
	private boolean tryLoadTimelineArticle(Article article) {
		Matcher timeLineMatcher = timelineArticlePattern.matcher(article.getBody() == null ? "" : article.getBody());
		if (timeLineMatcher.find() == true) {
			String url = timeLineMatcher.group(1);
			// Width and height parameters are removed together with any ampersand before them. For
			// example, "?source=x&width=600&height=400" becomes "?source=x".
			url = url.replaceAll("[&]?width=\\d+", "");
			url = url.replaceAll("[&]?height=\\d+", "");
			// A standalone view loads the timeline itself with a wide viewport. An embedded view
			// loads a launcher page bound from a template and attaches the bridge for its script.
			if (args.isStandAlone()) {
				webView.getSettings().setUseWideViewPort(true);
				webView.loadUrl(url);
			} else {
				Map<String, String> vars = new HashMap<String, String>();
				vars.put("title", htmlText(article.getTitle()));
				// The page counter is hidden unless the page number is positive, and it defaults
				// to -1 when absent; page 3 of 10 renders as "3 of 10".
				vars.put("pageNo_class", args.getPageNo() > 0 ? "" : "hidden");
				vars.put("pageNo", String.format("%s of %s", args.getPageNo(), args.getPageSize()));
				vars.put("image", htmlText(article.getThumbnailURL()));
				vars.put("pubdate", DateFormatting.timeAgo(article.getDisplayDate()));
				String html = StringUtils.applyTemplate(getTimelineLauncherTemplate(), vars);
				bridge(true);
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);				
			}
			return true;
		}
		return false;
	}	
	
	/**
	 * Requests the article's multimedia items (passing 1 after the id) and loads the first item's
	 * URL. An empty list falls back to the article URL, and an error shows the plain text "ERROR".
	 */
	protected void loadVideoArticle(final Article article) {
		ArticleService.getMultiMediaItem(article.getArticleId(), 1, new Callback<EntityList<GalleryItem>>() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onResult(EntityList<GalleryItem> result) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
  					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				// no media item: the article's own page is loaded instead
				if (result.getEntities() == null || result.getEntities().isEmpty()) {
					webView.loadUrl(article.getArticleURL());
					return;
				}
				Uri videoUrl = Uri.parse(result.getEntities().get(0).getUrl());
				App.log().debug(ArticleWebView.this, "loading video article %s", videoUrl);
				boolean isyoutube = (videoUrl.getHost().contains("youtube.") || videoUrl.getHost().contains("youtu.be"));
				if (isyoutube && !videoUrl.toString().contains("embed")) {
					if (StringUtils.isNotEmpty(videoUrl.getQueryParameter("v"))) {
						App.log().debug(ArticleWebView.this, "rewriting video url (v) %s", "https://www.youtube.com/embed/" + videoUrl.getQueryParameter("v"));
						webView.loadUrl("https://www.youtube.com/embed/" + videoUrl.getQueryParameter("v"));
						return;
					} else {
						List<String> ps = videoUrl.getPathSegments();
						if (ps != null && ps.size() > 0 && StringUtils.isNotEmpty(ps.get(ps.size() - 1))) {
							App.log().debug(ArticleWebView.this, "rewriting video url (path) %s", "https://www.youtube.com/embed/" + "https://www.youtube.com/embed/" + ps.get(ps.size() - 1));
							webView.loadUrl("https://www.youtube.com/embed/" + ps.get(ps.size() - 1));
							return;
						}
					}
				} 
				webView.loadUrl(videoUrl.toString());
			}

			@Override
			public void onError(Throwable error) {
				webView.loadData("ERROR", "text/text", "utf8");
			}		
		});
	}

    /**
     * Bridge method: opens the current article in a new standalone activity. Unlike openArticle,
     * it passes no page-template flag, so the new view falls back to the config default.
     */
    @JavascriptInterface
	public void launchStandAlone() {
		new FragmentViewActivity.Builder()
			.setFragmentClass(ArticleWebView.class)
			.setArgs(new Builder().setArticle(getArticle()).setStandAlone(true).bundle())
			.start(getActivity());				
	}

	@Override
	protected void onLiveUpdate(ArticleBody body) {
		App.log().debug(this, "refreshing article body of live article");
		getArticle().setBody(body.getBody());
		loadNewsArticle(getArticle());
	}

	
	@SuppressLint("NewApi")
	protected void loadNewsArticle(final Article article) {
		bridge(false);
		if (	
				(   article.getType() == CmsArticleType.NEWS 
				 && (	(!StringUtils.isEmpty(article.getBody())) 
						 || (article.getImages() != null && article.getImages().size() != 0) 
				)) 
		  ) {
			try {
				// bindPageTemplate sizes the image from the measured width, so rendering waits for
				// a first layout when the width is zero. The listener removes itself after its
				// first call. Below Honeycomb the page renders at once.
				if (webView.getMeasuredWidth() < 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// the web view has no width yet; load again once it has been laid out
					webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right,
								int bottom, int oldLeft, int oldTop, int oldRight,
								int oldBottom) {
							loadNewsArticle(article);
							webView.removeOnLayoutChangeListener(this);
						}
					});
				} else {
					// args is still null only when this runs before onCreate.
					if (args == null) {
						args = new Builder(getArguments());
					}
					String html;
					// The page template is used only on Honeycomb or later; older devices always
					// get the news template.
					if (args.usePageTemplate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						html = bindPageTemplate(article);
					else
						html = bindNewsTemplate(article);
					bridge(true);
					// The asset base URL lets relative references in the template resolve against
					// the app's assets.
					webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
					// After 500 ms, related articles and the featured ad are passed to page
					// functions setRelated and setFeaturedAd through javascript: URLs. The related
					// list is serialized by App.serialize, and the ad's url and text are escaped
					// by jsText for single-quoted literals. Both features default to enabled.
					Ui.runLater(new Runnable() { @Override public void run() {
						if (args != null && args.relatedEnabled()) 
							ArticleService.related(article.getArticleId(), new Callback<ArrayList<RelatedArticle>>() { 
								@Override
								public void onResult(ArrayList<RelatedArticle> result) { 
									webView.loadUrl(String.format("javascript:setRelated( %s )", App.serialize(result))); 
								}
								@Override
								public void onError(Throwable error) {
									App.log().debug(ArticleWebView.this, "no related articles: %s" , error.getMessage());
								} 
							});
						if (args != null && args.featuredAdEnabled()) {
							// The category comes from the id in the arguments; with no matching
							// category, no ad is requested.
							CmsCategory cat = CmsApp.config().category(args.getCategotyId());
							if (cat != null)
								cat.getFeaturedAd(new Callback<CmsFeaturedAd>() {
	
									@Override
									public void onResult(final CmsFeaturedAd result) {
										if (result != null)
											webView.loadUrl(String.format("javascript:setFeaturedAd( { url: '%s', text: '%s'} )", jsText(result.url), jsText(result.text)));
									}
	
									@Override
									public void onError(Throwable error) {
										// we want to fail silently
									}
								});
						} 
					}}, 500);
				}
			} catch (Exception e) {
				// Any exception while binding or loading falls back to the article's mobile URL.
				App.log().error(this, e);
				webView.loadUrl(article.getMobileURL());
			}
		} else if (article.getType() == CmsArticleType.META && StringUtils.isNotEmpty(article.getMetaArticleAssociatedURL())) {
			webView.loadUrl(article.getMetaArticleAssociatedURL());
		} else {
			webView.loadUrl(article.getArticleURL());
		}
	}
	
	/**
	 * Fills the lowercase placeholders of the news template. The "_class" values are either empty
	 * or the CSS class "hidden", while showkeywords takes an inline style. The body goes in as raw
	 * HTML; the other text fields are HTML-encoded.
	 */
	protected String bindNewsTemplate(Article article) {
		App.log().debug(this, "bind news template: %s", article.getTitle());
		Map<String,String> vars = new HashMap<String,String>();
		vars.put("title", htmlText(article.getTitle()));
		// Orientation is read when binding, so the page is not rebound on rotation.
		vars.put("orientation", webView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
		vars.put("pageNo_class", args.getPageNo() > 0 ? "" : "hidden");
		vars.put("pageNo", String.format("%s of %s", args.getPageNo(), args.getPageSize()));
		boolean hasImages = (article.getImages() != null && article.getImages().size() > 0); 
		vars.put("img_class", hasImages ? "" : "hidden");
		vars.put("image", hasImages ? htmlText(article.getImages().get(0).getUrl()) : "");
		vars.put("caption", hasImages ? htmlText(article.getImages().get(0).getCaption()) : "");
		vars.put("author_class", StringUtils.isNotEmpty(article.getAuthor()) ? "" : "hidden");
		vars.put("author", htmlText(article.getAuthor()));
		vars.put("pubdate", DateFormatting.timeAgo(article.getDisplayDate()));
		vars.put("pubdate_class", args.dateStampEnabled() ? "" : "hidden");
		vars.put("source_class", StringUtils.isNotEmpty(article.getSource()) ? "" : "hidden");
		vars.put("source", htmlText(article.getSource()));
		vars.put("body", article.getBody());
		if (args.showKeywords() == true && article.getKeywords() != null && article.getKeywords().size() > 0) {
			vars.put("showkeywords", "");
			StringBuilder keywords = new StringBuilder("<ul>");
			// Every group's keywords are flattened into one list, in the map's iteration order.
			for (java.util.Map.Entry<String,ArrayList<String>> group : article.getKeywords().entrySet()) {
				for (String kw : group.getValue()) {
					// jsText escapes each value for a double-quoted JS string, then htmlText
					// encodes the whole call for the single-quoted attribute. For example, group A
					// and keyword B give
					// onclick='javascript:App.openKeyword(&quot;A&quot;,&quot;B&quot;)'.
					keywords.append(String.format("<li onclick='%s'>%s</li>", 
							htmlText(String.format("javascript:App.openKeyword(\"%s\",\"%s\")", jsText(group.getKey()), jsText(kw))),
							htmlText(kw)));
				}
			}
			keywords.append("</ul>");
			vars.put("keywords",keywords.toString());
		} else {
			App.log().debug(this,"no keywords disabled? %s", !args.showKeywords());
			vars.put("showkeywords", "display:none");
		}
		return StringUtils.applyTemplate(getNewsTemplate(), vars);
	}
	
	/**
	 * Fills the uppercase placeholders of the page template; the "_DISPLAY" values are either
	 * empty or "display:none".
	 */
	protected String bindPageTemplate(Article article) {
		App.log().debug(this, "bind page template: %s", article.getTitle());
		Map<String,String> vars = new HashMap<String,String>();
		if (article.getImages() != null && article.getImages().size() > 0) {
			ArticleImage img = article.getImages().get(0);
			// scale is the image width divided by the view width in dp. For example, a 1200-wide
			// image in a 600 dp view gives scale 2, so the placeholders get width 600.0 and half
			// the height.
			float scale = ((float)img.getWidth()) / (Units.pxToDp(webView.getMeasuredWidth()));
			App.log().debug(this, "img scale: %s h:%s w:%s hs:%s ws:%s deviceWidth:%s unscaledWidth: %s", 
					scale, 
					img.getHeight(),
					img.getWidth(),
					img.getHeight() / scale,
					img.getWidth() / scale,
					Units.pxToDp(webView.getMeasuredWidth()),
					webView.getMeasuredWidth()
					);
			vars.put("INSERT_ARTICLE_IMAGE", htmlText(img.getUrl()));
			vars.put("ARTICLE_IMAGE_WIDTH", "" + img.getWidth() / scale);
			vars.put("ARTICLE_IMAGE_HEIGHT", "" + img.getHeight() / scale);
			if (StringUtils.isNotEmpty(img.getCaption())) {
				vars.put("INSERT_IMAGE_CAPTION", htmlText(img.getCaption()));
				vars.put("IMAGE_CAPTION_DISPLAY", "");
			} else {
				vars.put("IMAGE_CAPTION_DISPLAY", "display:none");
			}
		} else {
			vars.put("IMAGE_CAPTION_DISPLAY", "display:none");
			vars.put("IMAGE_DISPLAY", "display:none");
		}
		vars.put("PUBLICATION_DATE", DateFormatting.timeAgo(article.getDisplayDate()));
		vars.put("PUBLICATION_DATE_DISPLAY", args.dateStampEnabled() ? "" : "display:none");
		if (StringUtils.isNotEmpty(article.getSource())) {
			vars.put("SOURCE", htmlText(article.getSource()));
			vars.put("SOURCE_DISPLAY", "");
		} else {
			vars.put("SOURCE_DISPLAY", "display:none");
		}
		if (StringUtils.isNotEmpty(article.getAuthor())) {
			vars.put("AUTHOR", htmlText(article.getAuthor()));
			vars.put("AUTHOR_DISPLAY", "");
		} else {
			vars.put("AUTHOR_DISPLAY", "display:none");
		}
		if (StringUtils.isNotEmpty(article.getTitle())) {
			vars.put("STORY_TITLE", htmlText(article.getTitle()));
		} else {
			vars.put("STORY_TITLE", "");
		}
		if (StringUtils.isNotEmpty(article.getBody())) {
			vars.put("STORY_BODY", article.getBody());
		} else {
			vars.put("STORY_BODY", "");
		}
		if (args.showKeywords() == true && article.getKeywords() != null && article.getKeywords().size() > 0) {
			vars.put("KEYWORDS_DISPLAY", "");
			StringBuilder keywords = new StringBuilder("<ul>");
			for (java.util.Map.Entry<String,ArrayList<String>> group : article.getKeywords().entrySet()) {
				for (String kw : group.getValue()) {
					// Unlike the news template, each keyword here is a link whose href holds the
					// javascript: call.
					keywords.append(String.format("<li><a href='%s'>%s</a></li>", 
							htmlText(String.format("javascript:App.openKeyword(\"%s\",\"%s\")", jsText(group.getKey()), jsText(kw))),
							htmlText(kw)));
				}
			}
			keywords.append("</ul>");
			vars.put("KEYWORDS",keywords.toString());
		} else {
			App.log().debug(this,"no keywords disabled? %s", !args.showKeywords());
			vars.put("KEYWORDS_DISPLAY", "display:none");
		}
		return StringUtils.applyTemplate(getPageTemplate(), vars);
	}

	private static String htmlText(String s) {
		// A null value stays null rather than becoming an empty string.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Escapes a value for a JS string literal in single or double quotes; null becomes the text
	 * "null" through String.valueOf. % is hex-escaped because a javascript: URL is
	 * percent-decoded. <, > and & are hex-escaped as well. U+2028 and U+2029 are escaped because
	 * JS treats them as line terminators.
	 */
	private static String jsText(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '%': sb.append("\\x25"); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				case '&': sb.append("\\x26"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String getNewsTemplate() {
		if (newsTemplate == null) {
			// The {{scripts}} and {{styles}} markers are replaced with the contents of two raw
			// resources; the result lives in a static field with no synchronization.
			newsTemplate = App.raw(R.raw.article).replace("{{scripts}}", App.raw(R.raw.article_scripts)).replace("{{styles}}", App.raw(R.raw.article_style));
			App.log().debug(this, newsTemplate);
		}
		return newsTemplate;
	}
	private String getPageTemplate() {
		if (pageTemplate == null) {
			pageTemplate = App.raw(R.raw.page_template);
			// Only the {{STYLE_SHEET}} marker is filled at load; all other placeholders are left
			// for bindPageTemplate.
			pageTemplate = pageTemplate.replace("{{STYLE_SHEET}}",App.raw(R.raw.page_template_styles));
		}
		return pageTemplate;
	}	
	private String getTimelineLauncherTemplate() {
		if (timelineLauncherTemplate == null)
			timelineLauncherTemplate = App.raw(R.raw.timeline_launcher);
		return timelineLauncherTemplate;
	}
		

	static class WebChrome extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Page console output goes to the app log at info level; returning true marks the
			// message as handled.
			App.log().info(this, "%s(ln:%s): %s", consoleMessage.messageLevel(), consoleMessage.lineNumber(), consoleMessage.message());
			return true;
		}
	}
	
	class WebClient extends WebViewClient {
		
		/**
		 * loadingFinished and redirect track whether a navigation happens while a page is still
		 * loading.
		 */
		private boolean loadingFinished;
		private boolean redirect;
		public boolean useBrowserForExternalUrls;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			App.log().error(this, "failed to load url: " + failingUrl + " error: " + description);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean overrideUrl = true;
					
			if (!loadingFinished)
				redirect = true;
			
			// An embedded view opens a WebBrowser screen for any http link other than the
			// article's own URL and returns true, so this view keeps its page. This requires
			// getArticle() to be non-null.
			if (useBrowserForExternalUrls && url.startsWith("http") && !url.equalsIgnoreCase(getArticle().getArticleURL())) {
				new FragmentViewActivity.Builder()
					.setFragmentClass(WebBrowser.class)
					.setArgs(new WebBrowser.Builder().url(url).bundle())
					.start(getActivity());
				loadingFinished = false;
			} else {
				// the page goes on to a link of its own: no longer the app's page
				bridge(false);
				overrideUrl = super.shouldOverrideUrlLoading(view, url);
				loadingFinished = !overrideUrl;
			}
			return overrideUrl;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingFinished = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A page that finished after a redirect does not set loadingFinished; the redirect
			// flag is cleared instead.
			if(!redirect){
				loadingFinished = true;
			}

			if(loadingFinished && !redirect){
			
			} else{
				redirect = false;
			}
			super.onPageFinished(view, url);
		}
	}

	@Override
	public boolean shareEnabled() {
		// The share and comments flags come straight from the arguments and default to true.
		return args.shareEnabled();
	}

	@Override
	public boolean commentsEnabled() {
		return args.commentsEnabled();
	}
	
	/**
	 * A typed wrapper over the argument Bundle: setters write a key and return the builder, and
	 * getters read it with a default.
	 */
	public static class Builder extends Fragment.Builder<ArticleWebView> {
		
		/**
		 * A builder made from scratch starts standalone; one wrapping a bundle reads standAlone as
		 * false when the key is absent.
		 */
		public Builder() {
			setStandAlone(true);
		}
		
		public Builder(Bundle b) {
			super(b);
		}
		
		private static final String KEY_STAND_ALONE = "standAlone";
		private static final String KEY_ARTICLE = "article";
		private static final String KEY_ARTICLE_ID = "articleId";
		private static final String KEY_CATID = "categoryId";
		private static final String KEY_PGNO = "pgNo";
		private static final String KEY_PGSZ = "pageSize";
		private static final String KEY_RELATED = "related";
		private static final String KEY_COMMENTS_ENABLED = "commentsEnabled";
		private static final String KEY_SHARE_ENABLED = "shareEnabled";
		private static final String KEY_FEATURED_AD = "featuredAd";
		private static final String KEY_ADURL = "adUrl";
		private static final String KEY_PAGE_TEMPLATE = "usePageTemplate";
		private static final String KEY_DATE_STAMP_ENABLED = "dateStampEnabled";
		private static final String KEY_SHOWKEYWORDS = "showKeywords";
		
		/**
		 * Holds the deserialized article so it is parsed at most once; setArticle stores both the
		 * object and its serialized form.
		 */
		private Article article;

		public boolean isStandAlone() {
			return bundle.getBoolean(KEY_STAND_ALONE);
		}	
		public Builder setStandAlone(boolean s) {
			bundle.putBoolean(KEY_STAND_ALONE, s);
			return this;
		}
		
		public Article getArticle() {
			if (this.article != null)
				return this.article;
			else {
				Article article = App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
				this.article = article;
				return article;
			}
		}
		public Builder setArticle(Article article) {
			this.article = article;
			bundle.putString(KEY_ARTICLE, App.serialize(article));
			return this;
		}
		
		public String getCategotyId() {
			return bundle.getString(KEY_CATID);
		}
		public Builder setCategotyId(String catId) {
			bundle.putString(KEY_CATID, catId);
			return this;
		}
		
		public int getPageNo() {
			// Defaults to -1 when unset, which hides the page counter in both templates.
			return bundle.getInt(KEY_PGNO,-1);
		}
		public Builder setPageNo(int pgNo) {
			bundle.putInt(KEY_PGNO, pgNo);
			return this;
		}
		
		public int getPageSize() {
			return bundle.getInt(KEY_PGSZ,-1);
		}
		public Builder setPageSize(int pgSize) {
			bundle.putInt(KEY_PGSZ, pgSize);
			return this;
		}
		
		public boolean relatedEnabled() {
			return bundle.getBoolean(KEY_RELATED, true);
		}
		public Builder relatedEnabled(boolean enabled) {
			bundle.putBoolean(KEY_RELATED, enabled);
			return this;
		}
		
		public boolean featuredAdEnabled() {
			return bundle.getBoolean(KEY_FEATURED_AD, true);
		}
		public Builder featuredAdEnabled(boolean enabled) {
			bundle.putBoolean(KEY_FEATURED_AD, enabled);
			return this;
		}
		
		public boolean commentsEnabled() {
			return bundle.getBoolean(KEY_COMMENTS_ENABLED, true);
		}
		public Builder commentsEnabled(boolean enabled) {
			bundle.putBoolean(KEY_COMMENTS_ENABLED, enabled);
			return this;
		}
		
		public boolean shareEnabled() {
			return bundle.getBoolean(KEY_SHARE_ENABLED, true);
		}
		public Builder shareEnabled(boolean enabled) {
			bundle.putBoolean(KEY_SHARE_ENABLED, enabled);
			return this;
		}	
		
		public boolean usePageTemplate() {
			// When unset, the value comes from the app config each time it is read.
			return bundle.getBoolean(KEY_PAGE_TEMPLATE, CmsApp.config().getUseNewArticleTemplate());
		}
		public Builder usePageTemplate(boolean enabled) {
			bundle.putBoolean(KEY_PAGE_TEMPLATE, enabled);
			return this;
		}
		
		public String articleId() {
			return bundle.getString(KEY_ARTICLE_ID);
		}
		public Builder articleId(String articleId) {
			bundle.putString(KEY_ARTICLE_ID, articleId);
			return this;
		}
		public String adUrl() {
			return bundle.getString(KEY_ADURL);
		}
		public Builder adUrl(String adUrl) {
			bundle.putString(KEY_ADURL, adUrl);
			return this;
		}	
		public boolean showKeywords() {
			return bundle.getBoolean(KEY_SHOWKEYWORDS, true);
		}
		public Builder showKeywords(boolean show) {
			bundle.putBoolean(KEY_SHOWKEYWORDS, show);
			return this;
		}
				
		public Builder dateStampEnabled(boolean dateStampEnabled) {
			bundle.putBoolean(KEY_DATE_STAMP_ENABLED, dateStampEnabled);
			return this;
		}
		public boolean dateStampEnabled() {			
			return bundle.getBoolean(KEY_DATE_STAMP_ENABLED, true);
		}
	}
	
}
