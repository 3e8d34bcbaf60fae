// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): the life of a Session. The stand-in's
 * sign-in never fails, so there is one closed state.
 */
public enum SessionState {
	/**
	 * The real enum also has CREATED_TOKEN_LOADED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED.
	 */
	CREATED(false, false),
	OPENING(false, false),
	OPENED(true, false),
	CLOSED(false, true);

	private final boolean opened;
	private final boolean closed;

	SessionState(boolean opened, boolean closed) {
		this.opened = opened;
		this.closed = closed;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return closed;
	}
}
