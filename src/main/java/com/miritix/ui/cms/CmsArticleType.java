/*
 * Integer codes for CMS article types, held as constants with no logic.
 */
package com.miritix.ui.cms;

public class CmsArticleType {

	public static final int META = 3;
	public static final int NEWS = 2;
	
	public static final int COMPETITION = 7;
	public static final int VOTE = 6;
	public static final int GALLERY = 20;
	public static final int VIDEO = 21;
	
}
