/*
 * Featured ad link and text, taken from an article's URL and synopsis.
 */
package com.miritix.ui.cms;

public class CmsFeaturedAd {
	public String url;
	public String text;
}
