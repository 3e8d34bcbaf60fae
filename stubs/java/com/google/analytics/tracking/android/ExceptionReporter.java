// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for Google Analytics v3 (not served): an uncaught-exception handler that sends a fatal
 * exception hit to the tracker, asks the service manager to dispatch, then hands the exception on
 * to the handler it wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final ServiceManager serviceManager;
	private final Thread.UncaughtExceptionHandler original;
	private final StandardExceptionParser parser;

	public ExceptionReporter(Tracker tracker, ServiceManager serviceManager, Thread.UncaughtExceptionHandler originalHandler, Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.original = originalHandler;
		this.parser = new StandardExceptionParser(context, new ArrayList<String>());
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		tracker.send(MapBuilder.createException(parser.getDescription(thread == null ? null : thread.getName(), ex), true).build());
		serviceManager.dispatchLocalHits();
		if (original != null) original.uncaughtException(thread, ex);
	}
}
