package com.miritix.ui.articles;

import static org.junit.Assert.assertFalse;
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

import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;

/** ArticleWebView in its own screen: views injected by name, the news template filled from the Article. */
@RunWith(RobolectricTestRunner.class)
public class ArticleWebViewTest {

	@Test
	public void fillsNewsTemplateFromArticle() {
		Article article = App.deserialize("{\"type\":2,\"articleId\":\"a1\",\"title\":\"Rain & floods <Lagos>\","
				+ "\"body\":\"<p>Roads closed.</p>\",\"source\":\"Our Correspondent\",\"displayDate\":\"2012/06/01 09:45:17 AM\","
				+ "\"keywords\":[{\"Key\":\"places\",\"Value\":[\"Lagos 'Island'\"]}]}", Article.class);
		Application app = RuntimeEnvironment.getApplication();
		new FragmentViewActivity.Builder().setFragmentClass(ArticleWebView.class).setTitle("Article")
				.setArgs(new ArticleWebView.Builder().setArticle(article).setPageNo(3).setPageSize(10).showKeywords(true)
						.dateStampEnabled(true).relatedEnabled(false).featuredAdEnabled(false).bundle())
				.start(app);
		Intent intent = shadowOf(app).getNextStartedActivity();
		FragmentViewActivity a = Robolectric.buildActivity(FragmentViewActivity.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		ArticleWebView f = (ArticleWebView) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		String html = shadowOf(f.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1 class=\"title\">Rain &amp; floods &lt;Lagos&gt;</h1>"));
		assertTrue(html, html.contains("<div class=\"pageNo \">3 of 10</div>"));
		assertTrue(html, html.contains("<span class=\"pubdate \">Fri 1 Jun, 09:45 AM</span>"));
		assertTrue(html, html.contains("<span class=\"author hidden\"></span>"));
		assertTrue(html, html.contains("<span class=\"source \">Our Correspondent</span>"));
		assertTrue(html, html.contains("<div class=\"image hidden\">"));
		assertTrue(html, html.contains("<div class=\"body\"><p>Roads closed.</p></div>"));
		assertTrue(html, html.contains("<li onclick='javascript:App.openKeyword(&quot;places&quot;,&quot;Lagos \\&#39;Island\\&#39;&quot;)'>"
				+ "Lagos &#39;Island&#39;</li>"));
		assertFalse(html, html.contains("{{"));
	}
}
