// Stand-in for Google Play services ads (not served); see stubs/ in the README.
package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for Google Play services ads (not served): hears the app events an ad creative raises.
 * The placeholder ads raise none.
 */
public interface AppEventListener {
	void onAppEvent(String name, String info);
}
