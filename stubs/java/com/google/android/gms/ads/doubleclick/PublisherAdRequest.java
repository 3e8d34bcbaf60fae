// Stand-in for Google Play services ads (not served); see stubs/ in the README.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play services ads (not served): what one ad request asks for (keywords,
 * network extras, test devices). Its toString is what PublisherAdView records.
 */
public final class PublisherAdRequest {
	/** Names the emulator as a test device. */
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private final Set<String> keywords;
	private final List<NetworkExtras> extras;
	private final Set<String> testDevices;

	private PublisherAdRequest(Builder b) {
		keywords = Collections.unmodifiableSet(new LinkedHashSet<String>(b.keywords));
		extras = Collections.unmodifiableList(new ArrayList<NetworkExtras>(b.extras));
		testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(b.testDevices));
	}

	@Override
	public String toString() {
		return "keywords=" + keywords + " extras=" + extras + " testDevices=" + testDevices;
	}

	public static final class Builder {
		private final Set<String> keywords = new LinkedHashSet<String>();
		private final List<NetworkExtras> extras = new ArrayList<NetworkExtras>();
		private final Set<String> testDevices = new LinkedHashSet<String>();

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder addNetworkExtras(NetworkExtras networkExtras) {
			extras.add(networkExtras);
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}
