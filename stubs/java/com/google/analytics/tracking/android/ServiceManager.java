// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3 (not served): what ExceptionReporter asks to send the hits
 * held locally before the process dies.
 */
public interface ServiceManager {
	void dispatchLocalHits();
}
