// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3 (not served): builds the field map of one hit, with the
 * measurement-protocol parameter names ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" event,
 * "&exd"/"&exf" exception). Null values are left out.
 */
public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder set(String key, String value) {
		if (value != null) map.put(key, value);
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
			.set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder().set("&t", "exception").set("&exd", description)
			.set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
