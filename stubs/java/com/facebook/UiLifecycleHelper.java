// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): ties the active Session to an activity's
 * life. onCreate makes an active session when there is none (restoring an open one from the saved
 * state); while resumed, the status callback is attached to the active session, and follows it
 * when another session becomes active.
 */
public class UiLifecycleHelper {
	private static final String SAVED_SESSION = "com.facebook.UiLifecycleHelper.session";

	private final Activity activity;
	private final Session.StatusCallback callback;
	private final Session.ActiveSessionListener follower = new Session.ActiveSessionListener() {
		@Override
		public void onActiveSessionChanged(Session oldSession, Session newSession) {
			if (oldSession != null) oldSession.removeCallback(callback);
			if (newSession != null) newSession.addCallback(callback);
		}
	};

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() != null) return;
		Session session = null;
		if (savedInstanceState != null && savedInstanceState.getBundle(SAVED_SESSION) != null)
			session = Session.restoreFrom(savedInstanceState.getBundle(SAVED_SESSION));
		Session.setActiveSession(session != null ? session : new Session(activity));
	}

	/**
	 * The real onResume also opens a session found in CREATED_TOKEN_LOADED; this stub has no such
	 * state and never opens one here.
	 */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null) session.addCallback(callback);
		Session.addActiveSessionListener(follower);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) session.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		if (session != null) {
			Bundle saved = new Bundle();
			session.saveTo(saved);
			outState.putBundle(SAVED_SESSION, saved);
		}
	}

	public void onPause() {
		Session.removeActiveSessionListener(follower);
		Session session = Session.getActiveSession();
		if (session != null) session.removeCallback(callback);
	}

	public void onDestroy() {
		Session.removeActiveSessionListener(follower);
	}
}
