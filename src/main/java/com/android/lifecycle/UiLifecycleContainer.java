/*
 * Lets listeners be registered with, and removed from, an activity or fragment that reports its
 * lifecycle.
 */
package com.android.lifecycle;

/**
 * An activity or fragment that reports its lifecycle to UiLifecycle listeners.
 */
public interface UiLifecycleContainer {

	void addLifecycleListener(UiLifecycle listener);

	boolean removeLifecycleListener(UiLifecycle listener);
}
