/*
 * Signs the user in with Facebook, fetches their profile, then authenticates with Rap using the
 * Facebook session and username. Session changes arrive through the UiLifecycleHelper callback and
 * are also replayed in onResume; an opened session leads to fetchProfile, then doRapLogin, and the
 * outcome goes to the optional callback set with setCallback. The helper is created in onCreate
 * and must then receive every lifecycle call and activity result. The newAttempt flag keeps a
 * closed session on a fresh start from counting as a failure.
 */
package com.miritix.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.miritix.Callback;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.app.ActivityResultListener;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

@Layout(name = "facebook_login")
public class FacebookLoginFrag extends AsyncFeedbackFragment implements ActivityResultListener {
	@InjectView(name = "login")
	LoginButton loginButton;

	@InjectView
	View loginPanel;

	@InjectView
	TextView message;

	/**
	 * Read permissions requested through the login button.
	 */
	private List<String> permissions = Arrays.asList("user_about_me", "user_location");
	private UiLifecycleHelper uiHelper;
	/**
	 * True only on a fresh creation; while true, a closed session does not trigger fail, so
	 * showing the button before any login is not an error.
	 */
	boolean newAttempt = true;
	private Callback<Rap.RapUser> authCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		printKeyHash();
		try {
			// The callback field used here is set by its initializer during construction, so it is
			// ready before onCreate.
			uiHelper = new UiLifecycleHelper(getActivity(), callback);
			uiHelper.onCreate(savedInstanceState);

			// A restored fragment is not a new attempt, so a closed session now counts as a
			// failure; only the presence of saved state is checked, not the saved value.
			if (savedInstanceState != null) {
				newAttempt = false;

			}
		} catch (Exception ex) {
			App.log().error(this, ex);
			Ui.toast("failed to connect to facebook");
		}
	}

	/**
	 * Logs the Base64 SHA digest of each signing certificate of the app package, one debug line
	 * per signature; lookup failures are printed and ignored.
	 */
	private void printKeyHash() {
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(App.packageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);

		// Feedback stays hidden until a session opens and a profile fetch starts.
		setState(AsyncFeedbackView.FeedbackState.Hidden);
		loginButton.setFragment(this);
		loginButton.setReadPermissions(permissions);
		// This and the user-info callback below only log; session handling goes through the
		// helper's callback.
		loginButton.setSessionStatusCallback(new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState status, Exception exception) {
				App.log().debug("FACEBOOK", "button status:%s %s %s", session, status, exception);
			}
		});
		loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

			@Override
			public void onUserInfoFetched(GraphUser user) {
				App.log().debug("FACEBOOK", "button user:%s", user);
			}
		});
		// The message may contain HTML; an empty one hides the view.
		String msg = CmsApp.config().getCommentLoginMessage();
		if (StringUtils.isEmpty(msg))
			message.setVisibility(View.GONE);
		else
			message.setText(Html.fromHtml(msg));
		setCancelable(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		App.log().debug(this, "sess: %s", session);
		// Replays the state of an already open or closed session so a login finished while paused
		// is handled on resume.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		App.log().debug(this,
						"onActivityResult requestCode:%s, resultCode:%s, data:%s",
						requestCode,
						resultCode,
						data);
		try {
			uiHelper.onActivityResult(requestCode, resultCode, data);
			// The active session also gets the result; any exception here, including having no
			// active session, is printed and swallowed.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as false so a restored instance never counts as a new attempt.
		outState.putBoolean("newAttempt", false);
		uiHelper.onSaveInstanceState(outState);
	}

	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		App.log().debug(this, "onSessionStateChange sess:%s, state:%s, ex:%s", session, state, exception);

		// Opened: hide the login panel and fetch the profile. Closed with newAttempt false: hide
		// it and report failure. Any other state, or closed on a fresh start, changes nothing.
		if (state.isOpened()) {
			loginPanel.setVisibility(View.GONE);
			App.log().info(this, "facebook login success");
			fetchProfile(session);
		} else if (state.isClosed() && !newAttempt) {
			loginPanel.setVisibility(View.GONE);
			fail("failed to login to facebook");
		}

		if (exception != null) {
			exception.printStackTrace();
		}
	}

	public void fetchProfile(final Session session) {
		setState(AsyncFeedbackView.FeedbackState.Loading, "fetching profile info..");
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				// The profile is used only if the session is still the active one and a user came
				// back; anything else counts as failure, logging the response error if there is
				// one.
				if (session == Session.getActiveSession() && user != null) {
					doRapLogin(session, user);
				} else {
					if (response != null && response.getError() != null) {
						App.log().warn(FacebookLoginFrag.this, response.getError().getException());
					}
					fail("failed to fetch profile info");
				}

			}
		});
		request.executeAsync();
	}

	protected void doRapLogin(Session session, GraphUser user) {
		setState(AsyncFeedbackView.FeedbackState.Loading, "Signing in...");

		// On success the caller's callback receives the user before the fragment dismisses itself,
		// allowing state loss.
		Rap.authenticate(session, user.getUsername(), new Ui.Callback<Rap.RapUser>(getActivity()) {

			@Override
			public void success(Rap.RapUser result) {
				setState(AsyncFeedbackView.FeedbackState.Loading, "login success");
				if (authCallback != null) {
					authCallback.onResult(result);
				}

				dismissAllowingStateLoss();

			}

			@Override
			public void failure(Throwable th) {
				fail("Signing in to portal.example failed");
			}
		});

	}

	/**
	 * Shows the error in the feedback view, lets the user cancel, and passes the message to the
	 * callback's onError wrapped in an Exception.
	 */
	public void fail(String message) {
		App.log().info(this, "FAIL: " + message);

		setState(AsyncFeedbackView.FeedbackState.Error, message);
		setCancelable(true);
		if (authCallback != null) {
			authCallback.onError(new Exception(message));
		}

	}

	/**
	 * Returns this so it can be chained after building the fragment.
	 */
	public FacebookLoginFrag setCallback(Callback<Rap.RapUser> callback) {
		authCallback = callback;
		return this;
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		return false;
	}
	/**
	 * Every state change reported by UiLifecycleHelper is routed into onSessionStateChange.
	 */
	private final Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public static class Builder extends Fragment.Builder<FacebookLoginFrag> {
		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}
	}
}
