// Stand-in for Google Cloud Messaging (not served); see stubs/ in the README.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Cloud Messaging (not served). register gives a registration id derived from
 * the app package and the sender ids ("<package>:<hex SHA-1 of package|senders>"), the same for
 * the same app and senders, and records "register <sender ids>" in CALLS. A push message is an
 * intent whose "message_type" extra names its type; without it the message is an ordinary one
 * (MESSAGE_TYPE_GCM).
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_GCM = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	/** Every registration, oldest first. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private static GoogleCloudMessaging instance;
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) instance = new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	/** Blocking, like the real call; run it off the main thread. */
	public String register(String... senderIds) throws IOException {
		// Neither the main thread nor an empty sender list is rejected here; the GCM client throws
		// IOException("MAIN_THREAD") on the main thread and IllegalStateException when no sender
		// ids are given.
		StringBuilder senders = new StringBuilder();
		for (String id : senderIds) {
			if (senders.length() > 0) senders.append(',');
			senders.append(id);
		}
		CALLS.add("register " + senders);
		String pkg = context.getPackageName();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((pkg + "|" + senders).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(pkg).append(':');
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_GCM;
	}
}
