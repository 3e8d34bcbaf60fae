/*
 * Starts an e-mail compose chooser for a single recipient.
 */
package com.miritix;

import android.content.Context;
import android.content.Intent;

import com.miritix.app.App;

public class EmailUtil {

	/**
	 * Opens an e-mail chooser with the message filled in, from the current activity (or the
	 * application, as a new task, when no activity is shown).
	 */
	public static void sendEMail(String to, String subject, String body) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// This MIME type limits the chooser to apps that handle e-mail messages.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(email, "Send e-mail");
		Context ctx = App.currentActivity();
		if (ctx == null) {
			ctx = App.instance();
			// Starting an activity from a non-activity context requires a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(chooser);
	}
}
