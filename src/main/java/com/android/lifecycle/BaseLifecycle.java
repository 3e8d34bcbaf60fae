/*
 * Empty implementation of every UiLifecycle step, so a listener can extend it and override only
 * the steps it needs.
 */
package com.android.lifecycle;

import android.os.Bundle;

/**
 * A UiLifecycle that does nothing; override the steps of interest.
 */
public class BaseLifecycle implements UiLifecycle {

	/**
	 * Every body is empty, so an override has nothing to chain to and need not call super.
	 */
	@Override
	public void onCreate(UiLifecycleContainer container, Bundle savedInstanceState) {
	}

	@Override
	public void onStart(UiLifecycleContainer container) {
	}

	@Override
	public void onResume(UiLifecycleContainer container) {
	}

	@Override
	public void onPause(UiLifecycleContainer container) {
	}

	@Override
	public void onStop(UiLifecycleContainer container) {
	}

	@Override
	public void onDestroy(UiLifecycleContainer container) {
	}

	@Override
	public void onSaveState(UiLifecycleContainer container, Bundle outState) {
	}

	@Override
	public void onVisibilityChanged(UiLifecycleContainer container, boolean visible) {
	}
}
