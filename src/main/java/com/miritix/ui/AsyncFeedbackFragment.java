/*
 * A base fragment that drives an injected AsyncFeedbackView through loading, error, offline, empty
 * and hidden states as async work reports back. The current state is saved as an enum ordinal and
 * restored in onCreate, then applied once the views exist in afterViewCreated. Subclasses choose
 * overlay or inline display through showFeedbackAsOverlay. That choice is pushed to the view
 * before each state change.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.View;

import com.miritix.Callback;
import com.miritix.InjectView;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.errors.OfflineError;

import java.util.Collection;

/**
 * Provides AsyncFeedback helpers, etc
 */
public abstract class AsyncFeedbackFragment extends Fragment {

	private static final String KEY_FEEDBACKSTATE = "feedbackState";

	@InjectView
	private AsyncFeedbackView asyncFeedback;

	public abstract boolean showFeedbackAsOverlay();

	/**
	 * Starts as Loading and holds the restored state until afterViewCreated applies it.
	 */
	AsyncFeedbackView.FeedbackState initalState = AsyncFeedbackView.FeedbackState.Loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			try {
				// A saved ordinal outside the enum range throws and is caught, which leaves the
				// state as Loading.
				initalState = AsyncFeedbackView.FeedbackState.values()[savedInstanceState
						.getInt(KEY_FEEDBACKSTATE,
								AsyncFeedbackView.FeedbackState.Loading
										.ordinal())];
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);

		setState(initalState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putInt(KEY_FEEDBACKSTATE, getFeedbackState().ordinal());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onError(Throwable error) {
		App.log().debug(this, "onError %s", error.getMessage());
		// OfflineError shows the Offline state without logging an error; any other throwable shows
		// Error and is logged.
		if (error instanceof OfflineError)
			setState(AsyncFeedbackView.FeedbackState.Offline);
		else {
			setState(AsyncFeedbackView.FeedbackState.Error);
			App.log().error(this, error);
		}
	}

	public void onNoResults() {
		onNoResults(null);
	}

	public void onNoResults(String message) {
		setState(AsyncFeedbackView.FeedbackState.Empty, message);
	}

	public void onResults() {
		setState(AsyncFeedbackView.FeedbackState.Hidden);
	}

	@SuppressWarnings({ "rawtypes" })
	public void onResults(Collection res) {
		// res must not be null; an empty collection shows Empty and any other shows nothing.
		if (res.size() == 0) {
			onNoResults();
		} else {
			onResults();
		}
	}

	public AsyncFeedbackView getAsyncFeedback() {
		return asyncFeedback;
	}

	public AsyncFeedbackView.FeedbackState getFeedbackState(){
		// Before the view is injected, this falls back to the pending initial state so
		// onSaveInstanceState still has a value.
		return asyncFeedback != null ? asyncFeedback.getState() : initalState;
	}
		
		
	/**
	 * Exceptions, including a null view before injection, are logged rather than thrown.
	 */
	public void setState(AsyncFeedbackView.FeedbackState state) {
		try {
			asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
			asyncFeedback.setState(state);
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}

	public void setState(AsyncFeedbackView.FeedbackState state, String message) {
		try {
			asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
			asyncFeedback.setState(state, message);
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}

	/**
	 * Forces overlay mode for an auto-hiding message, then restores the subclass's overlay choice
	 * once the hide timer fires or the state change fails.
	 */
	public void setTempState(AsyncFeedbackView.FeedbackState state,
			String message) {
		try {
			asyncFeedback.setShowAsOverlay(true);
			asyncFeedback.setState(state, message, true,
					new Callback<AsyncFeedbackView>() {

						@Override
						public void onResult(AsyncFeedbackView result) {
							asyncFeedback
									.setShowAsOverlay(showFeedbackAsOverlay());
						}

						@Override
						public void onError(Throwable error) {
							asyncFeedback
									.setShowAsOverlay(showFeedbackAsOverlay());
						}
					});
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}

	public void setAsyncFeedback(AsyncFeedbackView asyncFeedback) {
		this.asyncFeedback = asyncFeedback;
	}
}
