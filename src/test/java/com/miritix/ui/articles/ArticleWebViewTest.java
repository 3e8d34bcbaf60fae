/*
 * Starts FragmentViewActivity with one ArticleWebView for an Article read from JSON, then checks
 * what its WebView was given. The first test checks that every template field is filled and
 * escaped; the others that an article with no body or no media loads its own URL, and that only
 * pages filled from the template get the App JavaScript bridge.
 */
package com.miritix.ui.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanviro.nigeria.AppRun;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;

/** ArticleWebView in its own screen: views injected by name, the config's page template filled from the Article. */
@RunWith(RobolectricTestRunner.class)
public class ArticleWebViewTest {

	@Test
	public void fillsPageTemplateFromArticle() {
		// The title and keyword hold &, <, > and quotes so escaping can be checked, and the image
		// URL has & in its query.
		Article article = App.deserialize("{\"type\":2,\"articleId\":\"a1\",\"title\":\"Rain & floods <Lagos>\","
				+ "\"body\":\"<p>Roads closed.</p>\",\"images\":[{\"url\":\"http://127.0.0.1:8765/img/a.png?x=1&y=2\",\"width\":640,\"height\":360}],\"source\":\"Our Correspondent\",\"displayDate\":\"2012/06/01 09:45:17 AM\","
				+ "\"keywords\":[{\"Key\":\"places\",\"Value\":[\"Lagos 'Island'\"]}]}", Article.class);
		Application app = RuntimeEnvironment.getApplication();
		// as in AppRun.start(): one inflation through the application context first
		new android.widget.ProgressBar(app, null, android.R.attr.progressBarStyleSmall);
		new FragmentViewActivity.Builder().setFragmentClass(ArticleWebView.class).setTitle("Article")
				.setArgs(new ArticleWebView.Builder().setArticle(article).showKeywords(true)
						.dateStampEnabled(true).relatedEnabled(false).featuredAdEnabled(false).bundle())
				.start(app);
		// Under Robolectric, Builder.start only records the intent, which is then replayed through
		// buildActivity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		FragmentViewActivity a = Robolectric.buildActivity(FragmentViewActivity.class, intent).setup().visible().get();
		// Runs the posted work that loads the page.
		shadowOf(Looper.getMainLooper()).idle();
		ArticleWebView f = (ArticleWebView) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		String html = shadowOf(f.webView).getLastLoadDataWithBaseURL().data;
		// Images are scaled to the view: scale is the 640 px width over the view's width in dp, so
		// a 320 dp view gives 2 and a 320 by 180 image.
		float scale = 640f / com.miritix.Units.pxToDp(f.webView.getMeasuredWidth());
		assertTrue(html, html.contains("<h1 class=\"story_title\">Rain &amp; floods &lt;Lagos&gt;</h1>"));
		// The display date is rewritten as weekday, day, month and 12-hour time.
		assertTrue(html, html.contains("<span class=\"pubdate\" style=\"\">Fri 1 Jun, 09:45 AM</span>"));
		// An empty field keeps its element but is hidden with display:none; a filled one gets an
		// empty style.
		assertTrue(html, html.contains("<span class=\"author\" style=\"display:none\"></span>"));
		assertTrue(html, html.contains("<span class=\"source\" style=\"\">Our Correspondent</span>"));
		assertTrue(html, html.contains("<img src=\"http://127.0.0.1:8765/img/a.png?x=1&amp;y=2\" width=\"" + (640 / scale)
				+ "\" height=\"" + (360 / scale) + "\""));
		assertTrue(html, html.contains("<div class=\"image_caption\" style=\"display:none\">"));
		assertTrue(html, html.contains("<div class=\"story_body\"><p>Roads closed.</p></div>"));
		// In the javascript: href the apostrophe is first backslash-escaped for JavaScript and
		// then HTML-escaped.
		assertTrue(html, html.contains("<li><a href='javascript:App.openKeyword(&quot;places&quot;,&quot;Lagos \\&#39;Island\\&#39;&quot;)'>"
				+ "Lagos &#39;Island&#39;</a></li>"));
		// No placeholder is left unfilled.
		assertFalse(html, html.contains("{{"));
	}

	/**
	 * Same setup as above with the related list and featured ad off, so no later loads reach the
	 * page.
	 */
	static ArticleWebView show(String json) {
		Application app = RuntimeEnvironment.getApplication();
		new android.widget.ProgressBar(app, null, android.R.attr.progressBarStyleSmall);
		new FragmentViewActivity.Builder().setFragmentClass(ArticleWebView.class).setTitle("Article")
				.setArgs(new ArticleWebView.Builder().setArticle(App.deserialize(json, Article.class))
						.relatedEnabled(false).featuredAdEnabled(false).bundle())
				.start(app);
		FragmentViewActivity a = Robolectric.buildActivity(FragmentViewActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ArticleWebView) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static final String PAGE = "http://127.0.0.1:8765/web/article/43f5aebc-5464-4021-9963-d99a95f25e39";

	@Test
	public void onlyTheAppsOwnPagesGetTheAppBridge() {
		ArticleWebView own = show("{\"type\":2,\"articleId\":\"a2\",\"title\":\"Markets\",\"body\":\"<p>Calm.</p>\"}");
		// A page filled from the template gets the fragment itself as the App interface.
		assertSame(own, shadowOf(own.webView).getJavascriptInterface("App"));
		ArticleWebView remote = show("{\"type\":2,\"articleId\":\"a3\",\"title\":\"Markets\",\"body\":\"\",\"articleURL\":\"" + PAGE + "\"}");
		assertEquals(PAGE, shadowOf(remote.webView).getLastLoadedUrl());
		// A page loaded from articleURL gets no bridge.
		assertNull(shadowOf(remote.webView).getJavascriptInterface("App"));
	}

	@Test
	public void articleWithoutBodyLoadsItsPage() {
		ArticleWebView f = show("{\"type\":2,\"articleId\":\"a4\",\"title\":\"Markets\",\"articleURL\":\"" + PAGE + "\"}");
		assertEquals(PAGE, shadowOf(f.webView).getLastLoadedUrl());
	}

	@Test
	public void videoArticleWithoutMediaLoadsItsPage() {
		// Started before show, as this test does not call AppRun.start and the video article asks
		// the server for its media.
		AppRun.server();
		ArticleWebView f = show("{\"type\":21,\"articleId\":\"43f5aebc-5464-4021-9963-d99a95f25e39\",\"title\":\"Rail\",\"articleURL\":\"" + PAGE + "\"}");
		// Awaited because the page URL is loaded only after that lookup finds no media.
		assertTrue(AppRun.waitFor(() -> PAGE.equals(shadowOf(f.webView).getLastLoadedUrl())));
	}
}
