/*
 * Converts between dp and pixels using the display density.
 */
package com.miritix;

import com.miritix.app.App;

/**
 * Pixel helpers on the application's display metrics.
 */
public class Units {

	/**
	 * dp to pixels, rounded.
	 */
	public static int dp(float dp) {
		// Example: with density 2.0, dp(1.5) gives 3.
		return Math.round(dp * App.res().getDisplayMetrics().density);
	}

	/**
	 * Pixels to dp, rounded.
	 */
	public static int pxToDp(int px) {
		// Example: with density 2.0, pxToDp(3) gives 2, since 1.5 rounds up.
		return Math.round(px / App.res().getDisplayMetrics().density);
	}

	public static int displayWidth() {
		return App.res().getDisplayMetrics().widthPixels;
	}

	/**
	 * A dimension resource in pixels.
	 */
	public static int dimen(int resId) {
		return App.res().getDimensionPixelSize(resId);
	}
}
