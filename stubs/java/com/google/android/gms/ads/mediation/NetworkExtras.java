// Stand-in for Google Play services ads (not served); see stubs/ in the README.
package com.google.android.gms.ads.mediation;

/**
 * Stand-in for Google Play services ads (not served): extra parameters for one ad network,
 * added to a request.
 */
public interface NetworkExtras {
}
