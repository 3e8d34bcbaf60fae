/*
 * Combines two UiLifecycle listeners into one, so that registering it once with a container drives
 * both. Every step, teardown included, goes to first and then to second with the same arguments.
 * Wrappers can be nested to chain more than two listeners.
 */
package com.android.lifecycle;

import android.os.Bundle;

/**
 * Passes every step to first, then to second.
 */
public class LifecycleWrapper implements UiLifecycle {

	/**
	 * Always called before second. If a call on first throws, second does not get that step.
	 */
	private final UiLifecycle first;
	private final UiLifecycle second;

	public LifecycleWrapper(UiLifecycle first, UiLifecycle second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void onCreate(UiLifecycleContainer container, Bundle savedInstanceState) {
		first.onCreate(container, savedInstanceState);
		second.onCreate(container, savedInstanceState);
	}

	@Override
	public void onStart(UiLifecycleContainer container) {
		first.onStart(container);
		second.onStart(container);
	}

	@Override
	public void onResume(UiLifecycleContainer container) {
		first.onResume(container);
		second.onResume(container);
	}

	@Override
	public void onPause(UiLifecycleContainer container) {
		first.onPause(container);
		second.onPause(container);
	}

	@Override
	public void onStop(UiLifecycleContainer container) {
		first.onStop(container);
		second.onStop(container);
	}

	@Override
	public void onDestroy(UiLifecycleContainer container) {
		first.onDestroy(container);
		second.onDestroy(container);
	}

	@Override
	public void onSaveState(UiLifecycleContainer container, Bundle outState) {
		// Both listeners write into the same outState, so a key set by second replaces the same
		// key set by first.
		first.onSaveState(container, outState);
		second.onSaveState(container, outState);
	}

	@Override
	public void onVisibilityChanged(UiLifecycleContainer container, boolean visible) {
		first.onVisibilityChanged(container, visible);
		second.onVisibilityChanged(container, visible);
	}
}
