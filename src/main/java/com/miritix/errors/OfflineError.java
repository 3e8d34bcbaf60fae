/*
 * Exception type with the fixed message "offline"; it carries no cause and no extra data.
 */
package com.miritix.errors;

/**
 * Given to callbacks instead of a result when the device has no network connection.
 */
public class OfflineError extends Exception {
	private static final long serialVersionUID = 1L;

	public OfflineError() {
		super("offline");
	}
}
