// Stand-in for the MobileAppTracker (MAT) attribution SDK (not served); see stubs/ in the README.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the MobileAppTracker (MAT) attribution SDK (not served): records every call in
 * CALLS ("init <advertiser id>", "advertisingId <id> <limited>", "androidId <id>",
 * "macAddress <mac>", "referralSources <activity class>", "measureSession") instead of sending it.
 */
public class MobileAppTracker {
	/** Every call, oldest first. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private static MobileAppTracker instance;

	private MobileAppTracker() {
	}

	public static synchronized void init(Context context, String advertiserId, String conversionKey) {
		instance = new MobileAppTracker();
		CALLS.add("init " + advertiserId);
	}

	/** The tracker made by init, or null before init. */
	public static synchronized MobileAppTracker getInstance() {
		return instance;
	}

	public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
		CALLS.add("advertisingId " + adId + " " + isLATEnabled);
	}

	public void setAndroidId(String id) {
		CALLS.add("androidId " + id);
	}

	public void setMacAddress(String mac) {
		CALLS.add("macAddress " + mac);
	}

	public void setReferralSources(Activity activity) {
		CALLS.add("referralSources " + activity.getClass().getName());
	}

	public void measureSession() {
		CALLS.add("measureSession");
	}
}
