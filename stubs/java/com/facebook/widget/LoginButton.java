// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): the log-in button. A click with no open
 * session makes one (when needed), sets it active and opens it for the local stand-in user with
 * the read permissions given; a click with an open session logs out. The session status callback
 * hears the active session's changes while the button is attached, and the user-info callback
 * gets the signed-in user (null after logging out).
 */
public class LoginButton extends Button {
	private List<String> readPermissions = new ArrayList<String>();
	private android.support.v4.app.Fragment fragment;
	private Session.StatusCallback sessionStatusCallback;
	private UserInfoChangedCallback userInfoChangedCallback;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateText();
			if (state.isOpened()) fetchUserInfo(session);
			else if (state.isClosed() && userInfoChangedCallback != null) userInfoChangedCallback.onUserInfoFetched(null);
			if (sessionStatusCallback != null) sessionStatusCallback.call(session, state, exception);
		}
	};

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		updateText();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					// This logs out at once, while the SDK's button by default first asks in a
					// dialog whether to log out.
					session.closeAndClearTokenInformation();
					return;
				}
				if (session == null || session.isClosed()) {
					session = new Session(getContext());
					Session.setActiveSession(session);
				}
				session.addCallback(statusCallback);
				session.openForRead(readPermissions);
			}
		});
	}

	/** The fragment the sign-in belongs to. */
	public void setFragment(android.support.v4.app.Fragment fragment) {
		// The fragment is only stored here; the SDK's button opens its login flow from this
		// fragment so that the result comes back to it.
		this.fragment = fragment;
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	private void fetchUserInfo(Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (userInfoChangedCallback != null) userInfoChangedCallback.onUserInfoFetched(user);
			}
		}).executeAsync();
	}

	private void updateText() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Session session = Session.getActiveSession();
		if (session != null) session.addCallback(statusCallback);
		updateText();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Session session = Session.getActiveSession();
		if (session != null) session.removeCallback(statusCallback);
	}
}
