/*
 * Two-way result handler for asynchronous calls; Ui.Callback is one implementation.
 */
package com.miritix;

/**
 * Result of an asynchronous call: exactly one of the two methods is called.
 */
public interface Callback<T> {

	void onResult(T result);

	void onError(Throwable error);
}
