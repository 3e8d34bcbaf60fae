// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): a Graph request. The only one is "me",
 * answered locally: with an open session it gives the local stand-in user (id LOCAL_USER_ID,
 * username LOCAL_USERNAME); otherwise it fails.
 */
public class Request {
	static final String LOCAL_USER_ID = "100000000000001";
	static final String LOCAL_USERNAME = "local.user";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/** Answers on the main thread, after the caller returns. */
	public void executeAsync() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (session != null && session.isOpened())
					callback.onCompleted(new LocalUser(), new Response(null));
				else
					callback.onCompleted(null, new Response(new FacebookRequestError(new FacebookException("session is not open"))));
			}
		});
	}

	private static final class LocalUser implements GraphUser {
		@Override
		public String getUsername() {
			return LOCAL_USERNAME;
		}

		@Override
		public String toString() {
			return "{GraphUser id:" + LOCAL_USER_ID + ", username:" + LOCAL_USERNAME + "}";
		}
	}
}
