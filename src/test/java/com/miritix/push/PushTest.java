/*
 * Tests push handling against the server's push data: registering with GCM and the push server,
 * reading and updating push preferences, renewing a registration id after a version change, and
 * turning a GCM message into a notification whose tap opens the article. Server records are read
 * from the push object, keyed by table, then package name and device id. startRegistered clears
 * those records first, so each test waits for a registration of its own. Messages are delivered by
 * hand, first to the broadcast receiver and then to the intent service it started.
 */
package com.miritix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.Callback;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static JsonNode pushDoc(String table) {
		// The record path is table, then package name/device id, so a different device id reads a
		// different record.
		return AppRun.server().data().object("push").path(table).path(App.packageName() + "/" + GcmUtil.getDeviceId(App.instance()));
	}

	/** Starts the app with no push user at the server; waits until the app registered one. */
	private static MainActivity startRegistered() {
		// Removing both tables first means the wait below proves this start wrote them.
		AppRun.server().data().object("push").remove(java.util.Arrays.asList("users", "preferences"));
		AppRun.phone();
		MainActivity a = AppRun.start();
		assertTrue(AppRun.waitFor(() -> !pushDoc("users").isMissingNode() && !pushDoc("preferences").isMissingNode()));
		return a;
	}

	@Test
	public void registersAtGcmAndPushServerAndReadsPreferencesBack() {
		startRegistered();
		JsonNode user = pushDoc("users");
		// The token at the server is the registration id stored in prefs.
		assertEquals(App.prefs().get(GcmUtil.PREF_REG_ID, ""), user.path("Token").asText());
		assertEquals("com.lanviro.nigeria", user.path("BundleId").asText());
		assertEquals(1, user.path("IsActive").asInt());
		PushPreferences read = readPreferences();
		assertTrue(read.getBreakingNews().isEnabled());
		assertTrue(read.get("nigeria").isEnabled());
		assertFalse(read.get("business").isEnabled());
		assertEquals("instant", read.getFrequency().getId());
	}

	/** Reads the preferences through PushManager and waits for its answer. */
	static PushPreferences readPreferences() {
		// A one-element array lets the anonymous callback hand its result back to the waiting
		// test.
		final PushPreferences[] read = new PushPreferences[1];
		PushManager.getPushPreferences(new Callback<PushPreferences>() {
			public void onResult(PushPreferences p) {
				read[0] = p;
			}

			public void onError(Throwable e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(AppRun.waitFor(() -> read[0] != null));
		return read[0];
	}

	@Test
	public void preferencesAreReadWhenNoPreferenceIsTheBreakingNews() {
		startRegistered();
		PushConfig config = CmsApp.config().getPushConfig();
		String breaking = config.getBreakingNewsId();
		// A breaking news id that matches no preference must not stop the read; finally puts the
		// old id back on the config for the tests that follow.
		config.setBreakingNewsId("none");
		PushPreferences read;
		try {
			read = readPreferences();
		} finally {
			config.setBreakingNewsId(breaking);
		}
		assertTrue(read.get("nigeria").isEnabled());
	}

	@Test
	public void staleRegistrationIdIsRenewedAfterAVersionChange() {
		// A stored id whose saved version is one below the current version code counts as stale.
		App.prefs().set(GcmUtil.PREF_REG_ID, "old-id").set(GcmUtil.PREF_APP_VERSION, App.versionCode() - 1);
		// CALLS records each GoogleCloudMessaging registration; its size before the start is the
		// baseline.
		int registrations = GoogleCloudMessaging.CALLS.size();
		MainActivity a = startRegistered();
		String renewed = App.prefs().get(GcmUtil.PREF_REG_ID, "");
		// Exactly one new registration, and the saved version is now the current one.
		assertEquals(registrations + 1, GoogleCloudMessaging.CALLS.size());
		assertEquals(App.versionCode(), App.prefs().get(GcmUtil.PREF_APP_VERSION, 0));
		assertFalse(renewed.equals("old-id"));
		assertEquals(renewed, pushDoc("users").path("Token").asText());
		// an id of this version is kept: no new registration, and the push server gets it
		App.prefs().set(GcmUtil.PREF_REG_ID, "kept-id");
		// Running init again with an id of the current version sends it to the server without
		// another GCM call.
		PushManager.init(a);
		assertTrue(AppRun.waitFor(() -> pushDoc("users").path("Token").asText().equals("kept-id")));
		assertEquals(registrations + 1, GoogleCloudMessaging.CALLS.size());
	}

	@Test
	public void preferenceRequestCarriesTheChosenPreferences() {
		AppRun.server();
		// a device of its own: no other test's registration writes to it
		Settings.Secure.putString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID, "prefs-test-device");
		// The user record for this device is created directly, with no registration step.
		AppRun.server().data().object("push").putObject("users").putObject(App.packageName() + "/" + GcmUtil.getDeviceId(App.instance()));
		// Starts from the config's preferences, then turns breaking off, business on and sets
		// frequency to DAILY.
		PushPreferences p = new PushPreferences(CmsApp.config().getPushConfig().getPreferences(), null);
		p.get("breaking").setEnabled(false);
		p.get("business").setEnabled(true);
		p.setFrequency("DAILY");
		final boolean[] done = new boolean[1];
		PushManager.updatePrefs(p, new Callback<Void>() {
			public void onResult(Void v) {
				done[0] = true;
			}

			public void onError(Throwable e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(AppRun.waitFor(() -> done[0]));
		JsonNode sent = pushDoc("preferences");
		// Flags go out as 0 or 1, enabled categories as a JSON array, and the frequency in lower
		// case: DAILY is sent as daily.
		assertEquals(0, sent.path("BreakingNews").asInt());
		assertEquals("[\"nigeria\",\"business\"]", sent.path("Categories").toString());
		assertEquals("daily", sent.path("Frequency").asText());
		assertEquals(1, sent.path("IsUserActive").asInt());
	}

	/** The host's delivery of a GCM message: the receiver, then the service it starts. */
	private static Notification push(String type, String title, String text, String articleId) {
		Application app = RuntimeEnvironment.getApplication();
		// the manifest's receiver, as the system delivers to it
		PushBroadcastReceiver receiver = new PushBroadcastReceiver();
		// The receiver is registered only for this one delivery and unregistered right after.
		app.registerReceiver(receiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), Context.RECEIVER_EXPORTED);
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type)
				.putExtra("title", title).putExtra("text", text).putExtra("articleId", articleId), null);
		AppRun.idle();
		app.unregisterReceiver(receiver);
		// The service intent the receiver started is taken from the shadow and handled
		// synchronously.
		Robolectric.buildIntentService(PushGcmIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looked up by the tag article and the id makeNotificationId gives for title and text;
		// null if nothing was posted.
		return shadowOf(nm).getNotification("article", PushGcmIntentService.makeNotificationId(title, text));
	}

	@Test
	public void articlePushNotifiesAndTapOpensTheArticle() throws Exception {
		// Pausing the started activity leaves none running, the state in which article pushes
		// notify.
		new Instrumentation().callActivityOnPause(AppRun.start());
		String id = "df137405-b5bd-47c7-8db1-edb2fa4b4756";
		Notification n = push("article", "Harvest news", "Kano expects a bumper millet harvest", id);
		assertEquals("Harvest news", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Kano expects a bumper millet harvest", n.extras.getString(Notification.EXTRA_TEXT));
		// a later push for the same article leaves the first notification's tap working
		assertNotNull(push("article", "Harvest news", "Millet prices fall in Kano", id));

		// Sending the tap intent starts the push service again, and handling it starts the article
		// activity.
		n.contentIntent.send();
		Robolectric.buildIntentService(PushGcmIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).handleIntent();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The article screen is built from that intent; its title is the push title, and its
		// WebView loads the article body from the server some time later.
		FragmentViewActivity article = Robolectric.buildActivity(FragmentViewActivity.class, open).setup().get();
		assertEquals("Harvest news", article.getTitle().toString());
		assertTrue(AppRun.waitFor(() -> {
			WebView w = AppRun.find(article.getWindow().getDecorView(), WebView.class);
			return w != null && shadowOf(w).getLastLoadDataWithBaseURL() != null
					&& shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Kano farmers expect bumper millet harvest");
		}));
	}

	@Test
	public void onlyArticlePushesNotifyAndOnlyWhileNoActivityRuns() {
		MainActivity a = AppRun.start();
		// While the activity runs, an article push posts nothing; after the pause only the type
		// decides.
		assertNull(push("article", "Seen in app", "dropped while the app runs", "x"));
		new Instrumentation().callActivityOnPause(a);
		assertNull(push("breaking", "Other type", "not an article", "x"));
		assertNotNull(push("Article", "Any case", "type is compared ignoring case", "x"));
	}
}
