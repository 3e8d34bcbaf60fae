// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): the outcome of a Request; the error is
 * null when it succeeded.
 */
public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: error: " + error + "}";
	}
}
