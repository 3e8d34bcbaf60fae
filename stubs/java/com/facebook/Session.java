// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): a sign-in session. Opening it signs in
 * the local stand-in user (see Request) at once, without any login screen: the session gets the
 * access token "local-token-<user id>", valid for 60 days. The application id is the manifest's
 * com.facebook.sdk.ApplicationId meta-data, else the app package. State changes reach the
 * callbacks on the main thread.
 */
public class Session {
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;
	private static final List<ActiveSessionListener> activeSessionListeners = new CopyOnWriteArrayList<ActiveSessionListener>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private final String applicationId;
	private volatile SessionState state = SessionState.CREATED;
	private volatile String accessToken;
	private volatile Date expirationDate;
	private List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** Told when the active session is replaced (UiLifecycleHelper moves its callback). */
	interface ActiveSessionListener {
		void onActiveSessionChanged(Session oldSession, Session newSession);
	}

	/**
	 * The real constructor also loads a cached token, putting the session in CREATED_TOKEN_LOADED;
	 * this one always starts in CREATED without a token.
	 */
	public Session(Context context) {
		String id = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null)
				id = info.metaData.get("com.facebook.sdk.ApplicationId").toString();
		}
		catch (PackageManager.NameNotFoundException ignore) {
		}
		applicationId = id != null ? id : context.getPackageName();
	}

	Session(String applicationId, String accessToken, Date expirationDate) {
		this.applicationId = applicationId;
		this.accessToken = accessToken;
		this.expirationDate = expirationDate;
		this.state = SessionState.OPENED;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		Session old;
		synchronized (Session.class) {
			old = activeSession;
			activeSession = session;
		}
		if (old != session)
			for (ActiveSessionListener l : activeSessionListeners)
				l.onActiveSessionChanged(old, session);
	}

	static void addActiveSessionListener(ActiveSessionListener l) {
		if (!activeSessionListeners.contains(l)) activeSessionListeners.add(l);
	}

	static void removeActiveSessionListener(ActiveSessionListener l) {
		activeSessionListeners.remove(l);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Signs in the local stand-in user with the given read permissions. */
	public void openForRead(List<String> readPermissions) {
		if (state != SessionState.CREATED) return;
		permissions = readPermissions == null ? new ArrayList<String>() : new ArrayList<String>(readPermissions);
		setState(SessionState.OPENING);
		accessToken = "local-token-" + Request.LOCAL_USER_ID;
		expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
		setState(SessionState.OPENED);
	}

	private void setState(final SessionState newState) {
		state = newState;
		for (final StatusCallback callback : callbacks) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/** Sign-in needs no other activity here, so no result belongs to the session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * The real method also wipes the cached token and Facebook cookies; here only the fields are
	 * cleared.
	 */
	public void closeAndClearTokenInformation() {
		if (state.isClosed()) return;
		accessToken = null;
		expirationDate = null;
		setState(SessionState.CLOSED);
	}

	void saveTo(Bundle bundle) {
		bundle.putString("applicationId", applicationId);
		bundle.putString("accessToken", accessToken);
		bundle.putLong("expirationDate", expirationDate == null ? 0 : expirationDate.getTime());
	}

	/** The open session saved by saveTo, or null when the saved one was not open. */
	static Session restoreFrom(Bundle bundle) {
		String token = bundle.getString("accessToken");
		if (token == null) return null;
		return new Session(bundle.getString("applicationId"), token, new Date(bundle.getLong("expirationDate")));
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + accessToken + ", appId:" + applicationId + ", permissions:" + permissions + "}";
	}
}
