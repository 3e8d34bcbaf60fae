// Stand-in for the Autobahn|Android websocket client (not served); see stubs/ in the README.
package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn|Android websocket client (not served): the callbacks of a
 * WebSocketConnection, delivered on the Android main thread. Subclasses override what they need.
 */
public class WebSocketHandler {

	/** The handshake is done; the connection can send. */
	public void onOpen() {
	}

	/** A text frame arrived. */
	public void onTextMessage(String payload) {
	}

	/**
	 * The connection is gone (closed by either side, lost, or never made). The codes are those of
	 * WebSocketConnection: 1 closed normally, 2 could not connect, 3 connection lost, 4 closed by
	 * the server.
	 */
	public void onClose(int code, String reason) {
	}
}
