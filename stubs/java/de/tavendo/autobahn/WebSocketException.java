// Stand-in for the Autobahn|Android websocket client (not served); see stubs/ in the README.
package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn|Android websocket client (not served): thrown when a connection cannot
 * be started (bad URI).
 */
public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
