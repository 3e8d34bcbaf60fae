/*
 * Runs the app end to end under Robolectric: each test starts MainActivity through AppRun, moves
 * through tabs, sidebar routes, grids and menus as a user would, and then checks what the screen
 * shows and which requests AppRun's server recorded. The static helpers carry that flow:
 * openArticle picks a tab and taps a grid row, shownArticle waits until the article fragment holds
 * its Article, page reads the HTML last given to the WebView, and requested searches the server's
 * request log. Tests that change the server's data, the cache or the network state copy them first
 * and put them back in finally, so later tests start from the same seed data.
 */
package com.miritix.ui.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.cache.Cache;
import com.miritix.ui.R;
import com.miritix.ui.Rap;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.config.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/** The article jobs, each from the app's start (a sidebar row or a tab, then taps) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
	/**
	 * Title of the seeded article most tests open; the tests below find it in the first tab, in
	 * the rail search results and under the Transport keyword.
	 */
	static final String RAIL = "Lagos commuters welcome longer Blue Line rail hours";

	/**
	 * Hands only the content frame to AppRun.texts, so checks look at the current fragment's views
	 * and not at views outside R.id.content_frame.
	 */
	static List<String> screen(FragmentActivity a) {
		return AppRun.texts(a.findViewById(R.id.content_frame));
	}

	/** True when one call to the stand-in server held all the parts. */
	static boolean requested(String... parts) {
		// A match needs one single logged request to contain every part; parts spread over two
		// requests do not count. With no parts, allMatch is true, so any logged request matches.
		for (String r : AppRun.server().requests())
			if (java.util.Arrays.stream(parts).allMatch(r::contains))
				return true;
		return false;
	}

	/** Taps the menu item of that title as the fragment builds it. */
	static void tapMenu(android.support.v4.app.Fragment f, String title) {
		// Builds the menu by calling the fragment's own onCreateOptionsMenu, so only items that
		// fragment adds can be found and tapped.
		RoboMenu menu = new RoboMenu(f.getActivity());
		f.onCreateOptionsMenu(menu, f.getActivity().getMenuInflater());
		((RoboMenuItem) menu.findMenuItem(title)).click();
		// Runs the tasks the click posted, so callers see the dialog or screen it opened.
		AppRun.idle();
	}

	static ArticleWebView shownArticle(FragmentActivity a) {
		// The fragment is looked up again on each poll and must also hold its Article, because its
		// loaded state is what every caller asserts against.
		AppRun.waitFor(() -> AppRun.fragment(a, ArticleWebView.class) != null && AppRun.fragment(a, ArticleWebView.class).getArticle() != null);
		return AppRun.fragment(a, ArticleWebView.class);
	}

	static ShadowWebView web(android.webkit.WebView v) {
		return Shadows.shadowOf(v);
	}

	static String page(ArticleWebView f) {
		// Returns the empty string when no HTML was loaded, only URLs, so contains checks fail and
		// waitFor keeps polling instead of throwing.
		ShadowWebView.LoadDataWithBaseURL d = web(f.webView).getLastLoadDataWithBaseURL();
		return d == null ? "" : d.data;
	}

	/** Opens the tab of that position in the news section and taps the article with that title. */
	static FragmentActivity openArticle(MainActivity a, int tab, String title) {
		// Changing the pager item is not enough on its own; idle lets the tab's ArticleGrid attach
		// before it is looked up.
		AppRun.fragment(a, CategoryTabs.class).getPager().setCurrentItem(tab);
		AppRun.idle();
		ArticleGrid grid = AppRun.fragment(a, ArticleGrid.class);
		// The grid's first page arrives asynchronously, so rows are searched only once at least
		// one is in; a title not in the loaded rows is never clicked.
		AppRun.waitFor(() -> grid.dataSource.size() > 0);
		// Every row with that title is clicked, and AppRun.follow then returns the activity the
		// click opened, which callers use as the article screen.
		for (int i = 0; i < grid.dataSource.size(); i++)
			if (grid.dataSource.get(i).getTitle().equals(title))
				grid.gridView.performItemClick(null, i, 0);
		return AppRun.follow();
	}

	@Test
	public void sectionTabsAndSearchDialog() {
		MainActivity a = AppRun.start();
		CategoryTabs tabs = AppRun.fragment(a, CategoryTabs.class);
		// Waiting for a second-tab headline proves its grid loaded before the Search item is built
		// from CategoryTabs.
		tabs.getPager().setCurrentItem(1);
		assertTrue(AppRun.waitFor(() -> screen(a).contains("Naira steadies as central bank adjusts FX window")));
		tapMenu(tabs, "Search");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(d).getView()).setText("rail");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FragmentActivity r = AppRun.follow();
		assertTrue(AppRun.waitFor(() -> screen(r).contains(RAIL)));
		// The results screen is titled from the typed term.
		assertEquals("Results for rail", r.getTitle().toString());
		// The request log is the failure message; all four parts must sit in one POST, the term,
		// page 1 and the site name being in its JSON body.
		assertTrue(AppRun.server().requests().toString(), requested("POST /Articles.svc/search?keywords=true ", "\"searchTerm\":\"rail\"", "\"pageNumber\":1", "\"siteName\":\"news\""));
	}

	@Test
	public void categoryGridPagesAndRefreshes() {
		// A deep copy of the articles lets finally drop the sport items added below; removing the
		// cached first sport page makes the grid ask the server instead of showing an older page.
		ArrayNode saved = AppRun.server().data().array("articles").deepCopy();
		Cache.remove(Cache.key("news/sport", 1, 20, true, true));
		try {
			// Twenty articles fill one whole page of 20, so the grid still offers to page on.
			for (int i = 1; i <= 20; i++)
				sportArticle("Sport brief " + i, "2026/11/" + String.format("%02d", i) + " 10:00:00 AM");
			MainActivity a = AppRun.start();
			// Tab 2 reads news/sport, whose cached page was removed above.
			AppRun.fragment(a, CategoryTabs.class).getPager().setCurrentItem(2);
			AppRun.idle();
			ArticleGrid grid = AppRun.fragment(a, ArticleGrid.class);
			assertTrue(AppRun.waitFor(() -> grid.dataSource.size() == 20));
			// Pulling up asks for page 2; a size of 23 means page 2 brought three more rows, and
			// Sport brief 1 at index 22 shows it sorts last of all.
			grid.onPullUpToRefresh(grid.pulltoRefresh);
			assertTrue(AppRun.waitFor(() -> grid.dataSource.size() == 23));
			assertEquals("Sport brief 1", grid.dataSource.get(22).getTitle());
			List<String> news = Arrays.asList("Eagles coach names new captain", "Falcons arrive in Abuja", "Pillars sign a striker", "Relay team sets a record");
			for (int i = 0; i < news.size(); i++)
				sportArticle(news.get(i), "2026/12/15 0" + (8 - i) + ":00:00 AM");
			// The pull down fetches page 1 again and keeps only articles not yet listed: 23 + 4 =
			// 27.
			grid.onPullDownToRefresh(grid.pulltoRefresh);
			assertTrue(AppRun.waitFor(() -> grid.dataSource.size() == 27));
			// new articles go on top in the server's order
			for (int i = 0; i < news.size(); i++)
				assertEquals(news.get(i), grid.dataSource.get(i).getTitle());
			// Paging requested page 2 with the same page size of 20.
			assertTrue(requested("GET /Articles.svc/news/sport/?pageNo=2&pageSize=20"));
		} finally {
			// Restores the seed articles even when an assertion failed.
			AppRun.server().data().putDoc("articles", saved);
		}
	}

	static void sportArticle(String title, String date) {
		// Builds the article with the server's own JSON factory, so it is stored like a seed
		// entry; the breadcrumb news/sport places it in the sport feed.
		ObjectNode n = AppRun.server().data().json().createObjectNode();
		n.put("type", 2).put("title", title).put("displayDate", date).put("publishedDate", date)
				.put("body", "<p>" + title + "</p>").put("categoryBreadCrumb", "news/sport").put("commentStatus", 2);
		AppRun.server().data().putArticle(n);
	}

	@Test
	public void articlePagerSwipes() {
		// The pager screen is titled with the category name, not the article's title.
		FragmentActivity p = openArticle(AppRun.start(), 0, RAIL);
		assertEquals("Nigeria", p.getTitle().toString());
		assertEquals(RAIL, shownArticle(p).getArticle().getTitle());
		ArticleViewPager pager = AppRun.fragment(p, ArticleViewPager.class);
		// One page to the right shows the next article of the same list.
		pager.viewPager.setCurrentItem(pager.viewPager.getCurrentItem() + 1);
		AppRun.idle();
		ArticleWebView next = shownArticle(p);
		assertEquals("Kano farmers expect bumper millet harvest after late rains", next.getArticle().getTitle());
		// The title is known before the HTML is loaded, so the page text is awaited separately.
		assertTrue(AppRun.waitFor(() -> page(next).contains("Kano farmers expect bumper millet harvest after late rains")));
	}

	@Test
	public void articlePageFromTemplates() throws InterruptedException {
		FragmentActivity p = openArticle(AppRun.start(), 0, RAIL);
		ArticleWebView f = shownArticle(p);
		// the page's calls come as javascript: loads, the featured ad's maybe right after the related
		// list's: each posted task is run alone and the loaded URL read after it
		String related = null;
		// The main looper is stepped one task at a time instead of idled, because a later
		// javascript: load would overwrite getLastLoadedUrl before it could be read.
		org.robolectric.shadows.ShadowLooper looper = Shadows.shadowOf(android.os.Looper.getMainLooper());
		// At most 2000 steps; when nothing is queued the loop sleeps 10 ms for background work to
		// post, so a wait made only of sleeps lasts about 20 seconds.
		for (int i = 0; i < 2000 && related == null; i++) {
			if (looper.getNextScheduledTaskTime().isZero())
				Thread.sleep(10);
			else
				looper.runOneTask();
			String u = web(f.webView).getLastLoadedUrl();
			if (u != null && u.startsWith("javascript:setRelated"))
				related = u;
		}
		assertNotNull(related);
		String html = page(f);
		// The & in the image URL is written as &amp; because the template escapes attributes,
		// while the body keeps the article's own HTML.
		assertTrue(html.contains(RAIL) && html.contains("lagos-rail.png?w=640&amp;h=360") && html.contains("Officials said the change"));
		// The HTML is the failure message; the keyword link calls App.openKeyword with its quotes
		// written as &quot;.
		assertTrue(html, html.contains("App.openKeyword(&quot;topics&quot;,&quot;Rail&quot;)"));
		// The related list travels inside the javascript: URL, so a related title is matched in
		// its quoted key-value form.
		assertTrue(related.contains("\"title\":\"Watch: Inside Lagos' new fish market\""));
		// the featured ad is the first article of the category's feature feed
		assertTrue(requested("GET /Articles.svc/news/promotions/?pageNo=1&pageSize=1"));
	}

	@Test
	public void videoMetaAndTimelineArticlesLoadTheirUrls() {
		MainActivity a = AppRun.start();
		// Base URL of AppRun's server, used to build the exact URLs the web views must load.
		String base = AppRun.server().base();
		// meta article: the associated article is fetched and shown
		FragmentActivity meta = openArticle(a, 1, "Explainer: what a refinery restart means for fuel prices");
		ArticleWebView m = shownArticle(meta);
		assertTrue(AppRun.waitFor(() -> page(m).contains("Port Harcourt refinery restart slips to next quarter")));
		// timeline article: a launcher in the pager, the timeline itself stand-alone
		FragmentActivity tl = openArticle(a, 1, "Timeline: the long road to a working refinery");
		ArticleWebView t = shownArticle(tl);
		assertTrue(AppRun.waitFor(() -> page(t).contains("Open the timeline")));
		// launchStandAlone is called directly instead of tapping the launcher in the page.
		t.launchStandAlone();
		FragmentActivity st = AppRun.follow();
		ArticleWebView s = shownArticle(st);
		// The stand-alone screen loads the timeline embed under the server's /web/ path with its
		// source parameter.
		assertEquals(base + "/web/embed.verite.co/timeline/?source=ph-refinery", web(s.webView).getLastLoadedUrl());
		// video article: from the multimedia section, its first media item
		AppRun.tapSidebar(a, "Multimedia");
		AppRun.waitFor(() -> screen(a).contains("Videos"));
		FragmentActivity v = openArticle(a, 2, "Watch: Inside Lagos' new fish market");
		ArticleWebView vf = shownArticle(v);
		// The video page URL is the server base plus the media item's id and is set only after the
		// article loads, hence the wait.
		assertTrue(AppRun.waitFor(() -> (base + "/web/video/df6c3988-c195-47fb-8e9c-d1a33bcfe02e").equals(web(vf.webView).getLastLoadedUrl())));
	}

	@Test
	public void shareAndLiveUpdate() {
		MainActivity a = AppRun.start();
		FragmentActivity p = openArticle(a, 0, RAIL);
		ArticleWebView f = shownArticle(p);
		tapMenu(f, "share");
		// The share item starts a chooser; the send intent itself is wrapped in its EXTRA_INTENT.
		Intent chooser = Shadows.shadowOf(p).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a newline, then the article's web page URL.
		assertEquals(RAIL + "\n" + AppRun.server().base() + "/web/article/43f5aebc-5464-4021-9963-d99a95f25e39", send.getStringExtra(Intent.EXTRA_TEXT));
		// the live article of the sidebar plays its updates: the timer's refresh reloads the body
		String id = "b5f93679-eaed-4f05-8cc8-01f472be8aad";
		// The post count before the test lets finally trim away only the post added below.
		int posts = AppRun.server().data().livePosts(id).size();
		try {
			AppRun.tapSidebar(a, "Live: Abuja Budget");
			// A live route from the sidebar shows the article inside MainActivity itself rather
			// than a new screen.
			ArticleWebView live = shownArticle(a);
			assertTrue(AppRun.waitFor(() -> page(live).contains("The works committee asks for more money")));
			assertEquals(ArticleFragment.PLAY, live.playMode);
			AppRun.server().data().addLivePost(id, "Councillors vote to approve the drainage budget.");
			// Called directly instead of waiting for the timer to fire.
			live.refreshLiveUpdate();
			assertTrue(AppRun.waitFor(() -> page(live).contains("Councillors vote to approve the drainage budget.")));
		} finally {
			ArrayNode l = AppRun.server().data().livePosts(id);
			// Removes from the end until the count is back to its start, so the seed posts stay.
			while (l.size() > posts)
				l.remove(l.size() - 1);
		}
	}

	@Test
	public void commentsListAddReplyReportAndLogout() {
		String id = "43f5aebc-5464-4021-9963-d99a95f25e39";
		// The comments are copied to be put back in finally, and the cached first page is dropped
		// so the list shows the server's comments.
		ArrayNode saved = AppRun.server().data().comments(id).deepCopy();
		Cache.remove(Cache.key("comment", "news", id, 1));
		try {
			AppRun.phone();
			MainActivity a = AppRun.start();
			ArticleWebView f = shownArticle(openArticle(a, 0, RAIL));
			tapMenu(f, "comments");
			FragmentActivity c = AppRun.follow();
			ArticleComments list = AppRun.fragment(c, ArticleComments.class);
			assertTrue(AppRun.waitFor(() -> screen(c).contains("Same here. Hope they keep the stations lit.")));
			// reply to the last comment: signs in through Facebook and Rap first
			row(list, 2).findViewById(R.id.comment_reply).performClick();
			// The login fragment shows a dialog; its LoginButton exists only once that dialog
			// does.
			AppRun.waitFor(() -> loginButton(c) != null);
			loginButton(c).performClick();
			reply(c, list, "Weekends would help me too.");
			assertTrue(Rap.isLoggedIn());
			// comments opened again within the cache time show what the list shows
			assertEquals(bodies(list), bodies(reopened(f)));
			// add a comment, signing in again once the token ran out, then reply to the same comment again
			Rap.token().setExpiry(new java.util.Date(0));
			list.commentBody.setText("Will the buses connect later too?");
			list.postComment.performClick();
			assertTrue(AppRun.waitFor(() -> AppRun.texts(list.list).contains("Will the buses connect later too?")));
			assertTrue(Rap.isLoggedIn());
			row(list, 2).findViewById(R.id.comment_reply).performClick();
			AppRun.idle();
			reply(c, list, "And Sunday mornings.");
			List<String> rows = bodies(list);
			// Expected order: the parent comment, its first reply, the new reply, then the new
			// top-level comment at the end.
			assertTrue(rows.toString(), rows.indexOf("Weekend service next please.") < rows.indexOf("Weekends would help me too.")
					&& rows.indexOf("Weekends would help me too.") < rows.indexOf("And Sunday mornings.")
					&& rows.indexOf("And Sunday mornings.") < rows.indexOf("Will the buses connect later too?"));
			ArrayNode stored = AppRun.server().data().comments(id);
			// On the server the new comment is the third top-level entry, and the new reply is the
			// second child of the second comment.
			assertEquals("Will the buses connect later too?", stored.get(2).path("body").asText());
			assertEquals("And Sunday mornings.", stored.get(1).path("childComments").get(1).path("body").asText());
			// report the first reply
			ArticleComments shown = AppRun.fragment(c, ArticleComments.class);
			int before = shown.dataSource.size();
			// Row 1 is the first reply, listed right under its parent.
			row(shown, 1).findViewById(R.id.comment_report).performClick();
			AppRun.idle();
			// Confirms the report in the dialog it opens.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The reported reply leaves the list, so the list is one row shorter.
			assertTrue(AppRun.waitFor(() -> shown.dataSource.size() == before - 1));
			// The server counts one report on that reply.
			assertEquals(1, AppRun.server().data().comments(id).get(0).path("childComments").get(0).path("reports").asInt());
			assertEquals(bodies(shown), bodies(reopened(f)));
			// logout from the sidebar
			MainActivity m = AppRun.start();
			AppRun.tapSidebar(m, "Logout");
			assertFalse(Rap.isLoggedIn());
		} finally {
			// Signing out and restoring the comments keep this test's login and posts out of the
			// tests that follow.
			Rap.logout();
			AppRun.server().data().object("comments").set(id, saved);
		}
	}

	@Test
	public void articleSearchRouteAndKeywordSearch() {
		MainActivity a = AppRun.start();
		// a keyword of the article page (the page calls App.openKeyword)
		ArticleWebView f = shownArticle(openArticle(a, 0, RAIL));
		// openKeyword is what the page's keyword links call; the result screen is titled group,
		// dash, value.
		f.openKeyword("topics", "Transport");
		FragmentActivity k = AppRun.follow();
		assertEquals("topics - Transport", k.getTitle().toString());
		assertTrue(AppRun.waitFor(() -> screen(k).contains(RAIL)));
		// Keyword results come from the keyword feed path, group and value as path segments.
		assertTrue(requested("GET /Articles.svc/news/keyword/topics/Transport/"));
		// the search route of the sidebar
		AppRun.tapSidebar(a, "Search: Lagos");
		assertTrue(AppRun.waitFor(() -> screen(a).containsAll(java.util.Arrays.asList(RAIL, "Lagos start-ups raise record seed funding"))));
		// The Kano article shows that articles not matching Lagos are left out.
		assertFalse(screen(a).contains("Kano farmers expect bumper millet harvest after late rains"));
	}

	@Test
	public void galleryAndMultimediaFeeds() {
		MainActivity a = AppRun.start();
		AppRun.tapSidebar(a, "Multimedia");
		assertTrue(AppRun.waitFor(() -> screen(a).containsAll(java.util.Arrays.asList("All", "Galleries", "Videos",
				"Watch: Inside Lagos' new fish market", "In pictures: Durbar festival in Katsina"))));
		// The multimedia feed is one request carrying the multimedia breadcrumb.
		assertTrue(requested("GET /Multimedia.svc/news/large?pageNo=1&pageSize=20&breadcrumb=multimedia"));
		FragmentActivity g = openArticle(a, 1, "In pictures: Durbar festival in Katsina");
		assertTrue(AppRun.waitFor(() -> screen(g).contains("Horsemen gather outside the palace at dawn.")));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) g.findViewById(R.id.pager);
		// The gallery pager holds five pages; index 2 below is the third.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertTrue(AppRun.waitFor(() -> screen(g).contains("Drummers lead the procession through the old city.")));
	}

	@Test
	public void webViewRouteAndInAppBrowser() {
		MainActivity a = AppRun.start();
		String about = AppRun.server().base() + "/web/about";
		// a link in an article of the pager opens in the in-app browser
		ArticleWebView f = shownArticle(openArticle(a, 0, RAIL));
		// True means the article view handles the link itself, opening WebBrowser on a new screen
		// instead of navigating in place.
		assertTrue(f.webView.getWebViewClient().shouldOverrideUrlLoading(f.webView, about));
		FragmentActivity b = AppRun.follow();
		WebBrowser browser = AppRun.fragment(b, WebBrowser.class);
		// WebBrowser's WebView is found by walking its view tree.
		assertEquals(about, web(viewOf(browser.getView(), android.webkit.WebView.class)).getLastLoadedUrl());
		// the web view route of the sidebar
		AppRun.tapSidebar(a, "About");
		assertTrue(AppRun.waitFor(() -> AppRun.fragment(a, WebViewFragment.class) != null));
		// Here the fragment's root view is the WebView itself.
		assertEquals(about, web((android.webkit.WebView) AppRun.fragment(a, WebViewFragment.class).getView()).getLastLoadedUrl());
	}

	@Test
	public void adPlaceholdersSwapIn() {
		MainActivity a = AppRun.start();
		ArticleGrid grid = AppRun.fragment(a, ArticleGrid.class);
		// The ad view appears in the grid only after it is swapped in, and it takes the bottomAd
		// id.
		assertTrue(AppRun.waitFor(() -> viewOf(grid.getView(), PublisherAdView.class) != null));
		assertEquals(R.id.bottomAd, viewOf(grid.getView(), PublisherAdView.class).getId());
		// The count of ad requests so far, so the next one recorded is the article's.
		int asked = PublisherAdView.REQUESTS.size();
		ArticleWebView f = shownArticle(openArticle(a, 0, RAIL));
		assertTrue(AppRun.waitFor(() -> viewOf(f.getView(), PublisherAdView.class) != null));
		assertEquals(R.id.bottomAd, viewOf(f.getView(), PublisherAdView.class).getId());
		// The article's ad request names the news/nigeria category.
		assertTrue(PublisherAdView.REQUESTS.get(asked).startsWith("/stand-in/nigeria/news/nigeria "));
		// back from the article (the grid was stopped), the grid's new ad takes the old one's place
		PublisherAdView first = viewOf(grid.getView(), PublisherAdView.class);
		// Pause, stop, restart, start and resume are driven by hand, as when coming back from the
		// article screen.
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
		// Compared by identity: the grid must hold a different ad view object, not a changed one.
		assertTrue(AppRun.waitFor(() -> viewOf(grid.getView(), PublisherAdView.class) != first));
	}

	@Test
	public void voteAndComponentServices() {
		AppRun.start();
		// Holds whatever a callback reports, so waitFor can poll it.
		java.util.concurrent.atomic.AtomicReference<Object> got = new java.util.concurrent.atomic.AtomicReference<>();
		com.miritix.ui.services.VoteService.getVoteOptions("poll-blue-line", result(got));
		assertTrue(AppRun.waitFor(() -> got.get() != null));
		com.miritix.services.VoteResult poll = (com.miritix.services.VoteResult) got.get();
		assertEquals("Will you ride the Blue Line after 9pm?", poll.getQuestion());
		// The first option's JSON node on the server is read directly to watch its count change.
		ObjectNode yes = (ObjectNode) AppRun.server().data().object("votes").get("poll-blue-line").get("options").get(0);
		int votes = yes.path("votes").asInt();
		// Cleared before each call, so waitFor sees only that call's outcome.
		got.set(null);
		// addVote reports no value, so result() stores "done".
		com.miritix.ui.services.VoteService.addVote(poll.getOptions().get(0).getVoteOptionId(), result(got));
		assertTrue(AppRun.waitFor(() -> "done".equals(got.get())));
		assertEquals(votes + 1, yes.path("votes").asInt());
		// Puts the count back for later tests.
		yes.put("votes", votes);
		got.set(null);
		com.miritix.ui.services.ComponentService.getComponent("weather-banner", result(got), true, false);
		assertTrue(AppRun.waitFor(() -> got.get() != null));
		assertTrue(((com.miritix.services.Component) got.get()).getContent().contains("cooler nights"));
	}

	/** A callback keeping the result ("done" for none) or the error. */
	static <T> com.miritix.Callback<T> result(java.util.concurrent.atomic.AtomicReference<Object> got) {
		return new com.miritix.Callback<T>() {
			@Override
			public void onResult(T result) {
				// A null result becomes "done", so a call with no value still leaves something
				// non-null for waitFor.
				got.set(result == null ? "done" : result);
			}

			@Override
			public void onError(Throwable error) {
				// Errors end the wait as well, and the later cast or equality check then fails.
				got.set(error);
			}
		};
	}

	// ---------------------------------------------------------------- the rules these jobs rest on

	@Test
	public void gridPagingStopsOnShortPageAndRefreshAddsNothingOld() {
		MainActivity a = AppRun.start();
		ArticleGrid grid = AppRun.fragment(a, ArticleGrid.class);
		// The first tab's seed feed holds five articles, fewer than a page of 20.
		assertTrue(AppRun.waitFor(() -> grid.dataSource.size() == 5));
		// After a short first page the grid offers only pulling from the start, not paging up.
		assertEquals(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START, grid.pulltoRefresh.getMode());
		int sent = AppRun.server().requests().size();
		// Both pulls are called anyway: the pull up must not ask for page 2, and the pull down
		// reloads page 1.
		grid.onPullUpToRefresh(grid.pulltoRefresh);
		grid.onPullDownToRefresh(grid.pulltoRefresh);
		// Waits for the page 1 reload (all=true) to finish and the loading text to go.
		AppRun.waitFor(() -> requested("pageNo=1&pageSize=20&all=true") && !screen(a).contains("Loading..."));
		// Nothing changed on the server, so the refresh adds no rows.
		assertEquals(5, grid.dataSource.size());
		List<String> since = AppRun.server().requests().subList(sent, AppRun.server().requests().size());
		// Exactly one news/nigeria request after the pulls, which is the refresh.
		assertEquals(since.toString(), 1, since.stream().filter(r -> r.contains("/Articles.svc/news/nigeria/")).count());
		assertTrue(since.toString(), since.stream().noneMatch(r -> r.contains("pageNo=2")));
	}

	@Test
	public void gridShowsEmptyErrorAndOfflineStatesAndAnswersOfflineFromCache() {
		ArrayNode saved = AppRun.server().data().array("articles").deepCopy();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so finally can restore it.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		try {
			ArrayNode all = AppRun.server().data().array("articles");
			// Removing from the back keeps the indexes of entries not yet visited valid.
			for (int i = all.size() - 1; i >= 0; i--)
				if (all.get(i).path("categoryBreadCrumb").asText().equals("news/sport"))
					all.remove(i);
			// A copy of a seed entry with a new id and a text type where the seed uses numbers;
			// with it the tab 1 grid shows the error message asserted below.
			ObjectNode broken = (ObjectNode) saved.get(6).deepCopy();
			AppRun.server().data().putArticle(broken.put("articleId", "0badc0de-0000-4000-8000-000000000000").put("type", "video"));
			// Both tabs' cached first pages are dropped so they must ask the server.
			for (String url : new String[] { "news/sport", "news/business" })
				Cache.remove(Cache.key(url, 1, 20, true, true));
			MainActivity a = AppRun.start();
			// The first tab loads its five articles while online, so they are cached for the
			// offline start below.
			AppRun.waitFor(() -> AppRun.fragment(a, ArticleGrid.class).dataSource.size() == 5);
			AppRun.fragment(a, CategoryTabs.class).getPager().setCurrentItem(1);
			assertTrue(AppRun.waitFor(() -> screen(a).contains("Something went wrong. Please try again.")));
			AppRun.fragment(a, CategoryTabs.class).getPager().setCurrentItem(2);
			// With every sport article removed, tab 2 shows the empty message.
			assertTrue(AppRun.waitFor(() -> screen(a).contains("Nothing to show")));
			// offline: a new start answers from the cache; a refresh says offline
			Shadows.shadowOf(cm).setActiveNetworkInfo(null);
			int sent = AppRun.server().requests().size();
			MainActivity off = AppRun.start();
			ArticleGrid grid = AppRun.fragment(off, ArticleGrid.class);
			// The offline start still shows the rail article, taken from the cache.
			assertTrue(AppRun.waitFor(() -> screen(off).contains(RAIL)));
			grid.onPullDownToRefresh(grid.pulltoRefresh);
			assertTrue(AppRun.waitFor(() -> screen(off).contains("You are offline. Check your connection.")));
			// No article request reached the server while offline.
			assertTrue(AppRun.server().requests().subList(sent, AppRun.server().requests().size()).stream().noneMatch(r -> r.contains("Articles.svc")));
		} finally {
			Shadows.shadowOf(cm).setActiveNetworkInfo(online);
			AppRun.server().data().putDoc("articles", saved);
		}
	}

	@Test
	public void commentWithoutTextIsNotSent() {
		MainActivity a = AppRun.start();
		tapMenu(shownArticle(openArticle(a, 0, RAIL)), "comments");
		FragmentActivity c = AppRun.follow();
		ArticleComments list = AppRun.fragment(c, ArticleComments.class);
		assertTrue(AppRun.waitFor(() -> list.dataSource.size() > 0));
		list.commentBody.setText("");
		int sent = AppRun.server().requests().size();
		list.postComment.performClick();
		AppRun.idle();
		// No login fragment appears, so an empty comment stops before any sign-in.
		assertEquals(null, AppRun.fragment(c, com.miritix.ui.FacebookLoginFrag.class));
		// Nor is anything posted.
		assertTrue(AppRun.server().requests().subList(sent, AppRun.server().requests().size()).stream().noneMatch(r -> r.startsWith("POST")));
	}

	@Test
	public void commentsLoadOnResumeAfterAFailedLoad() {
		// The cached first page is removed, so opening the comments offline must fail.
		Cache.remove(Cache.key("comment", "news", "43f5aebc-5464-4021-9963-d99a95f25e39", 1));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// The article opens while still online.
		ArticleWebView f = shownArticle(openArticle(AppRun.start(), 0, RAIL));
		FragmentActivity c;
		try {
			Shadows.shadowOf(cm).setActiveNetworkInfo(null);
			tapMenu(f, "comments");
			c = AppRun.follow();
			assertTrue(AppRun.waitFor(() -> screen(c).contains("You are offline. Check your connection.")));
		} finally {
			// The network comes back before the pause and resume below.
			Shadows.shadowOf(cm).setActiveNetworkInfo(online);
		}
		ArticleComments list = AppRun.fragment(c, ArticleComments.class);
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// Pausing and resuming the comments screen retries the load that failed, now online.
		in.callActivityOnPause(c);
		in.callActivityOnResume(c);
		assertTrue(AppRun.waitFor(() -> list.dataSource.size() > 0));
	}

	/** Writes and posts a reply on the reply screen, which goes back to the list. */
	static void reply(FragmentActivity c, ArticleComments list, String text) {
		// The reply screen is a new ArticleComments replacing the list, so the wait ends once the
		// current one differs.
		AppRun.waitFor(() -> AppRun.fragment(c, ArticleComments.class) != list);
		ArticleComments reply = AppRun.fragment(c, ArticleComments.class);
		reply.commentBody.setText(text);
		reply.postComment.performClick();
		// Back means the original list is current again and shows the posted text.
		assertTrue(AppRun.waitFor(() -> AppRun.fragment(c, ArticleComments.class) == list && AppRun.texts(list.list).contains(text)));
	}

	static List<String> bodies(ArticleComments f) {
		// Bodies in list order, read from the data source rather than the views.
		return f.dataSource.data().stream().map(com.miritix.services.Comment::getBody).collect(java.util.stream.Collectors.toList());
	}

	/** Opens the article's comments again, on a screen of their own. */
	static ArticleComments reopened(ArticleWebView f) {
		tapMenu(f, "comments");
		ArticleComments l = AppRun.fragment(AppRun.follow(), ArticleComments.class);
		// Waits for the rows so callers compare loaded lists.
		AppRun.waitFor(() -> l.dataSource.size() > 0);
		return l;
	}

	static View loginButton(FragmentActivity c) {
		com.miritix.ui.FacebookLoginFrag login = AppRun.fragment(c, com.miritix.ui.FacebookLoginFrag.class);
		// Null until the login fragment and its dialog exist, which lets waitFor poll for the
		// button.
		return login == null || login.getDialog() == null ? null : viewOf(login.getDialog().getWindow().getDecorView(), com.facebook.widget.LoginButton.class);
	}

	static View row(ArticleComments f, int i) {
		// Builds a fresh row view for position i from the adapter, with no view to reuse, so its
		// buttons work even for rows off screen.
		return f.list.getAdapter().getView(i, null, f.list);
	}

	/**
	 * Depth first in child order, checking v itself first; returns the first match or null.
	 */
	static <V extends View> V viewOf(View v, Class<V> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V c = viewOf(((ViewGroup) v).getChildAt(i), cls);
				if (c != null)
					return c;
			}
		return null;
	}
}
