// Stand-in for Google Play services' advertising id (not served); see stubs/ in the README.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id (not served): the device's advertising id is a
 * random UUID made on first use and kept in the app's shared preferences; ad tracking is never
 * limited.
 */
public final class AdvertisingIdClient {
	private static final String PREFS = "standin.advertising";
	private static final String KEY_ID = "id";

	private AdvertisingIdClient() {
	}

	public static synchronized Info getAdvertisingIdInfo(Context context) {
		// There is no main-thread check, whereas the Play services call throws
		// IllegalStateException when it is made on the main thread.
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return new Info(id, false);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
