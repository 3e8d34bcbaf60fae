/*
 * A FrameLayout that shows one child view for the current feedback state, or hides itself when the
 * state is Hidden. Views come first from an optional FeedbackStateMapper and otherwise from
 * layouts inflated per state. In overlay mode the child gets 8dp padding and a background, and a
 * timer returns the view to Hidden after three seconds unless the state has changed since. The
 * two-argument setState posts its work to the UI thread. The four-argument one acts on the calling
 * thread and can report back through a callback.
 */
package com.miritix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miritix.Callback;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;

import java.util.HashMap;
import java.util.Map;

public class AsyncFeedbackView extends FrameLayout implements
        FeedbackStateMapper {

    public enum FeedbackState {
        Loading, Error, Offline, Empty, Hidden
    }

    /**
     * In milliseconds: how long an overlay stays before it is hidden.
     */
    private static final int OVERLAY_TIMEOUT = 3000;

    /**
     * Hidden has no entry, since that state never inflates a view.
     */
    Map<FeedbackState, Integer> layoutMap = new HashMap<FeedbackState, Integer>();
    private FeedbackState state = FeedbackState.Hidden;
    private FeedbackStateMapper stateMapper;
    private boolean showFeedbackAsOverlay;

    public AsyncFeedbackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AsyncFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AsyncFeedbackView(Context context) {
        super(context);
        init();
    }

    private void init() {
        layoutMap.put(FeedbackState.Empty, R.layout.async_feedback_empty);
        layoutMap.put(FeedbackState.Error, R.layout.async_feedback_error);
        layoutMap.put(FeedbackState.Loading, R.layout.async_feedback_loading);
        layoutMap.put(FeedbackState.Offline, R.layout.async_feedback_offline);
        // The listener never consumes a touch, so touches pass through to other handlers.
        setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
    }

    public AsyncFeedbackView setState(FeedbackState state) {
        return setState(state, null);
    }

    /**
     * The state field is assigned inside the posted runnable, so getState returns the old value
     * until that runnable runs.
     */
    public AsyncFeedbackView setState(final FeedbackState state, final String message) {
        Ui.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    AsyncFeedbackView.this.state = state;
                    // Only one state view is attached at a time; the previous one is dropped
                    // before the new one is added.
                    removeAllViews();
                    if (state == FeedbackState.Hidden) {
                        setVisibility(View.GONE);
                    } else {
                        View v = getViewForState(state);
                        addView(v);
                        if (message != null) {
                            new ViewBinder(v).text(R.id.text, message);
                        }
                        int padding = 0;
                        if (showFeedbackAsOverlay) {
                            padding = Units.dp(8);
                        }
                        v.setPadding(padding, padding, padding, padding);
                        setBackgroundResource(showFeedbackAsOverlay ? R.drawable.async_feedback_bg
                                : 0);
                        // run timer to hide it
                        if (showFeedbackAsOverlay
                                && state != FeedbackState.Hidden) {
                            // After 3000 ms this hides the view only if the state is still the one
                            // set here, so a newer state is not cut short.
                            Ui.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (AsyncFeedbackView.this.state == state) {
                                        setState(FeedbackState.Hidden);
                                    }
                                }
                            }, OVERLAY_TIMEOUT);
                        }

                        if (getVisibility() != View.VISIBLE) {
                            setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    App.log().error(this, e);
                    // Any failure while building the state view leaves the whole view hidden.
                    setVisibility(View.GONE);
                }
            }
        });

        return this;
    }

    @Override
    public View getViewForState(FeedbackState state) {
        View v = null;
        if (getStateMapper() != null) {
            v = getStateMapper().getViewForState(state);
            if (v != null)
                return v;
        }
        Integer layout = layoutMap.get(state);
        v = LayoutInflater.from(getContext()).inflate(layout, null);
        return v;
    }

    public FeedbackState getState() {
        return state;
    }

    public void setShowAsOverlay(boolean showFeedbackAsOverlay) {
        this.showFeedbackAsOverlay = showFeedbackAsOverlay;
    }

    public FeedbackStateMapper getStateMapper() {
        return stateMapper;
    }

    public void setStateMapper(FeedbackStateMapper stateMapper) {
        this.stateMapper = stateMapper;
    }

	/**
	 * Runs on the calling thread and sets the state at once. The callback gets onResult only when
	 * the overlay timer is scheduled, which requires overlay mode, and gets onError if building
	 * the view throws.
	 */
	public AsyncFeedbackView setState(final FeedbackState newState,
			final String message, boolean autoHide,
			final Callback<AsyncFeedbackView> callback) {
		try {
			this.state = newState;
			removeAllViews();
			if (state == FeedbackState.Hidden) {
				setVisibility(View.GONE);
			} else {
				View v = getViewForState(state);
				addView(v);
				if (message != null) {
					new ViewBinder(v).text(R.id.text, message);
				}
				int padding = 0;
				if (showFeedbackAsOverlay) {
					padding = Units.dp(8);
				}
				v.setPadding(padding, padding, padding, padding);
				setBackgroundResource(showFeedbackAsOverlay ? R.drawable.async_feedback_bg
						: 0);
				// run timer to hide it
				if (showFeedbackAsOverlay && state != FeedbackState.Hidden) {
					Ui.runLater(new Runnable() {
						@Override
						public void run() {
							// The callback runs after the timer even when a newer state kept this
							// one from being hidden.
							if (AsyncFeedbackView.this.state == newState) {
								setState(FeedbackState.Hidden);
							}
							if (callback != null)
								callback.onResult(AsyncFeedbackView.this);
						}
					}, OVERLAY_TIMEOUT);
				}

				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			App.log().error(this, e);
			setVisibility(View.GONE);
			if (callback != null)
				callback.onError(e);
		}

		return this;
	}
}
