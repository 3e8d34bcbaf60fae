// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): why a Request failed.
 */
public final class FacebookRequestError {
	private final FacebookException exception;

	FacebookRequestError(FacebookException exception) {
		this.exception = exception;
	}

	public FacebookException getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + exception.getMessage();
	}
}
