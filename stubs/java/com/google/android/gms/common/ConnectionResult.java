// Stand-in for Google Play services (not served); see stubs/ in the README.
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not served): result codes of the availability check.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
