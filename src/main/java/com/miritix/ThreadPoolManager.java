/*
 * Lazily creates one cached pool that all background tasks share.
 */
package com.miritix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadPoolManager {

	private static ExecutorService pool;

	public static synchronized ExecutorService getThreadPool() {
		if (pool == null)
			pool = Executors.newCachedThreadPool();
		return pool;
	}

	public static void exec(Runnable task) {
		getThreadPool().execute(task);
	}
}
