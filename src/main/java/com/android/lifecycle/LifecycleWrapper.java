package com.android.lifecycle;

import android.os.Bundle;

/**
 * Passes every step to a, then to b.
 */
public class LifecycleWrapper implements UiLifecycle {

	private final UiLifecycle a;
	private final UiLifecycle b;

	public LifecycleWrapper(UiLifecycle a, UiLifecycle b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public void onCreate(UiLifecycleContainer container, Bundle savedInstanceState) {
		a.onCreate(container, savedInstanceState);
		b.onCreate(container, savedInstanceState);
	}

	@Override
	public void onStart(UiLifecycleContainer container) {
		a.onStart(container);
		b.onStart(container);
	}

	@Override
	public void onResume(UiLifecycleContainer container) {
		a.onResume(container);
		b.onResume(container);
	}

	@Override
	public void onPause(UiLifecycleContainer container) {
		a.onPause(container);
		b.onPause(container);
	}

	@Override
	public void onStop(UiLifecycleContainer container) {
		a.onStop(container);
		b.onStop(container);
	}

	@Override
	public void onDestroy(UiLifecycleContainer container) {
		a.onDestroy(container);
		b.onDestroy(container);
	}

	@Override
	public void onSaveState(UiLifecycleContainer container, Bundle outState) {
		a.onSaveState(container, outState);
		b.onSaveState(container, outState);
	}

	@Override
	public void onVisibilityChanged(UiLifecycleContainer container, boolean visible) {
		a.onVisibilityChanged(container, visible);
		b.onVisibilityChanged(container, visible);
	}
}
