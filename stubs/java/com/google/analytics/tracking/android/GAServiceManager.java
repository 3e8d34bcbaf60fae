// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3 (not served): the dispatcher. Hits are kept in Tracker.HITS
 * the moment they are sent, so there is nothing held back to dispatch.
 */
public class GAServiceManager implements ServiceManager {
	private static GAServiceManager instance;

	private GAServiceManager() {
	}

	public static synchronized GAServiceManager getInstance() {
		if (instance == null) instance = new GAServiceManager();
		return instance;
	}

	@Override
	public void dispatchLocalHits() {
		// nothing is held back
	}
}
