/*
 * Fluent builder for LinearLayout params; each call changes the same builder and returns it.
 */
package com.miritix;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Builds layout params, e.g. LParams.linear().matchWrap().build().
 */
public class LParams {

	/**
	 * Both sides stay WRAP_CONTENT until a preset changes them.
	 */
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	public static LParams linear() {
		return new LParams();
	}

	/**
	 * Width MATCH_PARENT, height WRAP_CONTENT.
	 */
	public LParams matchWrap() {
		width = ViewGroup.LayoutParams.MATCH_PARENT;
		height = ViewGroup.LayoutParams.WRAP_CONTENT;
		return this;
	}

	public ViewGroup.LayoutParams build() {
		// Returned under the base type, but the object is still a LinearLayout.LayoutParams.
		return new LinearLayout.LayoutParams(width, height);
	}
}
