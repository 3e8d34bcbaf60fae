// Stand-in for Google Play services (not served); see stubs/ in the README.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services (not served): the services are these stand-ins, always
 * present, so the check reports SUCCESS.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
