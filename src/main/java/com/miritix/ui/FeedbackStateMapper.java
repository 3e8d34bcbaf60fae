/*
 * Single-method callback that picks a view for each AsyncFeedbackView.FeedbackState.
 */
package com.miritix.ui;

import android.view.View;

/**
 * Supplies the view shown for a feedback state; null leaves it to the default layout.
 */
public interface FeedbackStateMapper {
	View getViewForState(AsyncFeedbackView.FeedbackState state);
}
