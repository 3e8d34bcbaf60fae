/*
 * Registers a lifecycle listener with whatever container lies behind a Context.
 */
package com.android.lifecycle;

import android.content.Context;
import android.content.ContextWrapper;

public class UiLifecycleUtils {

	/**
	 * Adds the listener to the container behind the context (an activity, possibly wrapped); a
	 * context with no container is left alone.
	 */
	public static void addListener(Context ctx, UiLifecycle listener) {
		// Unwraps base contexts until a container is found or the context is not a wrapper; an
		// activity is itself a ContextWrapper, so the container test has to come first.
		while (!(ctx instanceof UiLifecycleContainer) && ctx instanceof ContextWrapper)
			ctx = ((ContextWrapper) ctx).getBaseContext();
		if (ctx instanceof UiLifecycleContainer)
			((UiLifecycleContainer) ctx).addLifecycleListener(listener);
	}
}
