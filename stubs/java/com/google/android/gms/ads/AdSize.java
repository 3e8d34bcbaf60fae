// Stand-in for Google Play services ads (not served); see stubs/ in the README.
package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services ads (not served): the size of an ad slot in dp.
 */
public final class AdSize {
	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
