// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3 (not served): a tracker that keeps the hits the app sends in
 * HITS (each hit is its field map, tracker fields such as "&cd" merged in, plus "&tid") instead of
 * sending them anywhere.
 */
public class Tracker {
	/** Every hit sent by any tracker, oldest first. */
	public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	/** Sets a field carried by every later hit of this tracker. */
	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (params != null) hit.putAll(params);
		HITS.add(Collections.unmodifiableMap(hit));
	}
}
