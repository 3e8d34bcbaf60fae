// Stand-in for the Facebook SDK 3 app events (not served); see stubs/ in the README.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 app events (not served): records each call in CALLS
 * ("activateApp <context class>") instead of sending it.
 */
public class AppEventsLogger {
	/** Every call, oldest first. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private AppEventsLogger() {
	}

	/**
	 * The real call sends an app activation event to Facebook.
	 */
	public static void activateApp(Context context) {
		CALLS.add("activateApp " + context.getClass().getName());
	}
}
