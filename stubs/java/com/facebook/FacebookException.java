// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): the failure of a request.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
