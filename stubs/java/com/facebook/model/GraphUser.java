// Stand-in for the Facebook SDK 3 sign-in (not served); see stubs/ in the README.
package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3 sign-in (not served): the signed-in user's profile.
 */
public interface GraphUser {
	/**
	 * Only getUsername is declared; the SDK's GraphUser also has getId, getName and other profile
	 * getters.
	 */
	String getUsername();
}
