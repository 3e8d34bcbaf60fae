// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3 (not served): the application's one tracker, its id read from
 * the string resource ga_trackingId (null when the app has none). See Tracker for what it keeps.
 */
public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	private EasyTracker(String trackingId) {
		super(trackingId);
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
			// Only ga_trackingId is read here; the SDK's EasyTracker also takes its other ga_
			// settings from resources.
			instance = new EasyTracker(id == 0 ? null : context.getString(id));
			GoogleAnalytics.getInstance(context).setDefaultTracker(instance);
		}
		return instance;
	}
}
