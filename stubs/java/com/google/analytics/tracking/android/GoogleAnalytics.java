// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3 (not served): holds the default tracker, which is the
 * EasyTracker once it exists (null before).
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private Tracker defaultTracker;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getDefaultTracker() {
		return defaultTracker;
	}

	synchronized void setDefaultTracker(Tracker tracker) {
		defaultTracker = tracker;
	}
}
