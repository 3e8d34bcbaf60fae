/*
 * Comment settings matched by ordinal; canView is true only for Moderated, Unmoderated or Closed,
 * and false for null.
 */
package com.miritix.ui.articles;

public enum ArticleCommentStatus {
	None,Moderated,Unmoderated,Disabled,Closed;

	public static boolean canView(Integer commentStatus) {
		return commentStatus!=null &&(  commentStatus==Moderated.ordinal() ||
			commentStatus==Unmoderated.ordinal()  || 
			commentStatus==Closed.ordinal());
	}
}
