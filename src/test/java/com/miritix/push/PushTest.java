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

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.Callback;
import com.miritix.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static JsonNode pushDoc(String table, String user) {
		return AppRun.server().data().object("push").path(table).path(user);
	}

	@Test
	public void registersAtGcmAndPushServerAndReadsPreferencesBack() {
		MainActivity a = AppRun.start();
		String user = App.packageName() + "/" + GcmUtil.getDeviceId(a);
		String regId = App.prefs().get(GcmUtil.PREF_REG_ID, "");
		boolean ok = (AppRun.waitFor(() -> pushDoc("users", user).path("Token").asText().equals(App.prefs().get(GcmUtil.PREF_REG_ID, "x"))
				&& !pushDoc("preferences", user).isMissingNode()));
		assertTrue(user + " " + AppRun.server().requests() + GoogleCloudMessaging.CALLS, ok);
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
		assertTrue(read[0].getBreakingNews().isEnabled());
		assertTrue(read[0].get("nigeria").isEnabled());
		assertFalse(read[0].get("business").isEnabled());
		assertEquals("instant", read[0].getFrequency().getId());
	}
}
