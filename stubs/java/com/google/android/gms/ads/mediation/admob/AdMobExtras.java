// Stand-in for Google Play services ads (not served); see stubs/ in the README.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * Stand-in for Google Play services ads (not served): key/value extras for the ad network.
 */
public final class AdMobExtras implements NetworkExtras {
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("{");
		for (String key : extras.keySet()) {
			if (s.length() > 1) s.append(", ");
			s.append(key).append('=').append(extras.get(key));
		}
		return s.append('}').toString();
	}
}
