// Stand-in for Google Play services ads (not served); see stubs/ in the README.
package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services ads (not served): hears whether an ad view's request was
 * filled. Subclasses override what they need.
 */
public abstract class AdListener {

	/**
	 * The SDK's AdListener also has onAdOpened, onAdClosed and onAdLeftApplication.
	 */
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
