// Stand-in for the Flurry analytics agent (not served); see stubs/ in the README.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Flurry analytics agent (not served): keeps the session calls in CALLS
 * ("start <context class> <api key>", "end <context class>") instead of sending them.
 */
public final class FlurryAgent {
	/** Every call, oldest first. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		// This only records the call; Flurry's agent starts a real analytics session and sends its
		// data.
		CALLS.add("start " + context.getClass().getName() + " " + apiKey);
	}

	public static void onEndSession(Context context) {
		CALLS.add("end " + context.getClass().getName());
	}
}
