/*
 * Listener for the lifecycle steps of an activity or fragment; every method receives the
 * container, so one listener instance can serve several containers.
 */
package com.android.lifecycle;

import android.os.Bundle;

/**
 * Lifecycle steps of a UiLifecycleContainer, each given the container it happens to.
 */
public interface UiLifecycle {

	void onCreate(UiLifecycleContainer container, Bundle savedInstanceState);

	void onStart(UiLifecycleContainer container);

	void onResume(UiLifecycleContainer container);

	void onPause(UiLifecycleContainer container);

	void onStop(UiLifecycleContainer container);

	void onDestroy(UiLifecycleContainer container);

	/**
	 * outState is the bundle being saved; each listener adds its own keys to it.
	 */
	void onSaveState(UiLifecycleContainer container, Bundle outState);

	void onVisibilityChanged(UiLifecycleContainer container, boolean visible);
}
