/*
 * Shares an item as plain text through the system share chooser.
 */
package com.miritix;

import android.app.Activity;
import android.content.Intent;

public class SocialUtils {

	/**
	 * Opens a share chooser. The title becomes the subject; the shared text is the text (or, when
	 * there is none, the title) followed by the url, each when given.
	 */
	public static void shareItem(Activity activity, String title, String url, String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		if (StringUtils.isNotEmpty(title))
			share.putExtra(Intent.EXTRA_SUBJECT, title);
		StringBuilder body = new StringBuilder();
		// Example: title "News", url "U" and no text give subject "News" and text "News\nU"; the
		// newline appears only when both parts exist.
		if (StringUtils.isNotEmpty(text))
			body.append(text);
		else if (StringUtils.isNotEmpty(title))
			body.append(title);
		if (StringUtils.isNotEmpty(url)) {
			if (body.length() > 0)
				body.append('\n');
			body.append(url);
		}
		// With nothing given, the text is empty.
		share.putExtra(Intent.EXTRA_TEXT, body.toString());
		activity.startActivity(Intent.createChooser(share, "Share"));
	}
}
