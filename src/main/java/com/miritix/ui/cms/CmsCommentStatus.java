/*
 * Integer codes for comment status: enabled, moderated, or closed.
 */
package com.miritix.ui.cms;

public class CmsCommentStatus {
	public static final int ENABLED = 3;
	public static final int ENABLED_MODERATION = 1;
	public static final int CLOSED = 4;
}
