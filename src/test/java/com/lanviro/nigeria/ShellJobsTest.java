/*
 * Covers the app shell around the content: the settings screen's log actions, the remote app
 * config that is downloaded, cached and used at the next start, and the analytics the app sends.
 * Each test starts MainActivity through AppRun. Analytics are read from static recorded lists such
 * as Tracker.HITS, which keep growing across tests, so each check first notes a list's size and
 * looks only at the entries added after it.
 */
package com.lanviro.nigeria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Tracker;
import com.miritix.FileUtils;
import com.miritix.app.App;
import com.miritix.logging.DbLog;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.cms.AppConfigManager;
import com.miritix.ui.CmsApp;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	/**
	 * Opens settings and waits until Clear Logs is shown, then returns the content frame that the
	 * actions are searched in.
	 */
	private static View settings(MainActivity a) {
		a.navigateTo("settings");
		View content = a.findViewById(com.miritix.ui.R.id.content_frame);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(content).contains("Clear Logs")));
		return content;
	}

	@Test
	public void settingsViewsSendsAndClearsLogs() {
		MainActivity a = AppRun.start();
		// Logs a known text that the log views must show; %s is filled in, giving "probe 42".
		DbLog.inst().warn(this, "probe %s", 42);
		View content = settings(a);

		// performClick returns true only when a click listener ran, so this also checks that the
		// entry is wired up.
		assertTrue(AppRun.withText(content, "View Last 50 Logs").performClick());
		FragmentViewActivity logs = Robolectric.buildActivity(FragmentViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Logs", logs.getTitle().toString());
		// Polled, because the WebView may appear only after the logs are loaded.
		assertTrue(AppRun.waitFor(() -> AppRun.find(logs.getWindow().getDecorView(), WebView.class) != null));
		String html = shadowOf(AppRun.find(logs.getWindow().getDecorView(), WebView.class)).getLastLoadData().data;
		// Logs are rendered as an HTML table, with each entry's message showing as a JSON string.
		assertTrue(html, html.contains("<table id=\"logs\">") && html.contains("\"message\":\"probe 42\""));

		assertTrue(AppRun.withText(content, "Send Logs").performClick());
		// The send action starts a chooser, and the mail intent is the one wrapped in its
		// EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@nigerianews.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Nigeria News v1.0 Logs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("probe 42"));

		assertTrue(AppRun.withText(content, "Clear Logs").performClick());
		assertEquals("logs have been cleared", ShadowToast.getTextOfLatestToast());
		// Serializes the remaining entries to show the probe is gone.
		assertFalse(App.serialize(DbLog.inst().list()).contains("probe 42"));
	}

	@Test
	public void configUpdateIsDownloadedCachedAndUsedAtTheNextStart() throws Exception {
		File cached = new File(App.instance().getCacheDir(), AppConfigManager.CONFIG_CACHE);
		AppRun.start();
		// The running app keeps the bundled version 1; a download only takes effect at the next
		// start.
		assertEquals("1", CmsApp.config().getVersion());
		// The download is finished once the cache file exists.
		assertTrue(AppRun.waitFor(cached::exists));
		// The request path carries the platform, the app name and the app version.
		assertTrue(AppRun.server().requests().contains("GET /appconfig/android_NigeriaNews_1.0.json"));
		// the next start loads the cached download
		assertEquals("2", AppConfigManager.loadConfig(NigeriaConfig.class).getVersion());
	}

	/**
	 * Counts Settings screen views among the recorded hits, where &t is the hit type and &cd the
	 * screen name; the list is copied first, so hits added while counting cannot disturb the
	 * stream.
	 */
	private static long settingsViews() {
		return new ArrayList<Map<String, String>>(Tracker.HITS).stream().filter(h -> "appview".equals(h.get("&t")) && "Settings".equals(h.get("&cd"))).count();
	}

	@Test
	public void configDownloadDoesNotDoubleAnalyticsHits() {
		MainActivity a = AppRun.start();
		long before = settingsViews();
		settings(a);
		// Number of Settings views that one visit to settings produces, measured before the new
		// config arrives.
		long once = settingsViews() - before;
		assertTrue(AppRun.waitFor(new File(App.instance().getCacheDir(), AppConfigManager.CONFIG_CACHE)::exists));
		// Leaves settings, so that the next settings() is a fresh navigation.
		a.navigateTo("news");
		before = settingsViews();
		settings(a);
		// A visit after the download must add the same number of views, so the new config must not
		// register a second view.
		assertEquals(once, settingsViews() - before);
	}

	@Test
	public void cachedConfigOfAnotherVersionIsIgnored() throws Exception {
		// Builds a cached config with version 9 whose configApkVersion is one above the installed
		// version code; loadConfig must skip it and fall back to the bundled version 1.
		String json = App.raw(com.miritix.ui.R.raw.appconfig).replaceFirst("\"version\": \"1\"", "\"version\": \"9\", \"configApkVersion\": " + (App.versionCode() + 1));
		// Overwrites any download that earlier tests cached.
		FileUtils.writeFile(new File(App.instance().getCacheDir(), AppConfigManager.CONFIG_CACHE).getPath(), json);
		assertEquals("1", AppConfigManager.loadConfig(NigeriaConfig.class).getVersion());
	}

	@Test
	public void analyticsReachTheirStandIns() {
		// Sizes of each recorder before the run, so that only new entries are checked.
		int hits = Tracker.HITS.size(), flurry = FlurryAgent.CALLS.size(), mat = MobileAppTracker.CALLS.size(), fb = AppEventsLogger.CALLS.size();
		MainActivity a = AppRun.start();
		settings(a);
		a.navigateTo("article.live");
		// Waits until the article screen has been reported.
		assertTrue(AppRun.waitFor(() -> new ArrayList<Map<String, String>>(Tracker.HITS).subList(hits, Tracker.HITS.size()).stream()
				.anyMatch(h -> "Article".equals(h.get("&cd")))));
		// Logging an error must also send an exception hit.
		App.log().error(this, new IllegalStateException("probe"));
		List<String> sent = new ArrayList<String>();
		for (Map<String, String> hit : new ArrayList<Map<String, String>>(Tracker.HITS).subList(hits, Tracker.HITS.size()))
			sent.add(hit.get("&t") + " " + hit.get("&cd") + " " + hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el") + " " + hit.get("&exd"));
		String all = sent.toString();
		// A Settings view hit has no category, so the third field prints null.
		assertTrue(all, all.contains("appview Settings null"));
		// The navigation event carries category Navigation, action Navigate and label settings.
		assertTrue(all, all.contains("event Settings Navigation Navigate settings"));
		assertTrue(all, all.contains("exception") && all.contains("IllegalStateException"));
		// The session start is recorded with the activity class name and the configured key.
		assertTrue(FlurryAgent.CALLS.subList(flurry, FlurryAgent.CALLS.size()).contains("start " + MainActivity.class.getName() + " local-flurry-key"));
		List<String> matCalls = MobileAppTracker.CALLS.subList(mat, MobileAppTracker.CALLS.size());
		// Both the tracker's initialisation and a session measurement must be recorded.
		assertTrue(matCalls.toString(), matCalls.contains("init YOUR_ADVERTISER_ID") && matCalls.contains("measureSession"));
		assertTrue(AppEventsLogger.CALLS.subList(fb, AppEventsLogger.CALLS.size()).contains("activateApp " + MainActivity.class.getName()));
	}
}
