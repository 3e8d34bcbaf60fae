// Stand-in for the Autobahn|Android websocket client (not served); see stubs/ in the README.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the Autobahn|Android websocket client (not served): a text websocket connection
 * handed on to the Java-WebSocket client. The socket runs on the client's own threads; every
 * WebSocketHandler callback is posted to the Android main thread.
 */
public class WebSocketConnection {
	static final int CLOSE_NORMAL = 1;
	static final int CLOSE_CANNOT_CONNECT = 2;
	static final int CLOSE_CONNECTION_LOST = 3;
	/**
	 * In Autobahn, code 4 means a protocol error, not a close by the server.
	 */
	static final int CLOSE_SERVER = 4;

	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Client client;

	/** Starts connecting; the handler hears onOpen, or onClose when it fails. */
	public void connect(String wsUri, WebSocketHandler handler) throws WebSocketException {
		URI uri;
		try {
			uri = new URI(wsUri);
		}
		catch (URISyntaxException e) {
			throw new WebSocketException("invalid websocket URI: " + wsUri, e);
		}
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme()))
			throw new WebSocketException("unsupported scheme for websockets URI: " + wsUri);

		// Autobahn throws WebSocketException when connect is called while already connected; here
		// a second connect just puts a new client in place of the old one.
		client = new Client(uri, handler);
		client.connect();
	}

	public boolean isConnected() {
		Client c = client;
		return c != null && c.isOpen();
	}

	public void sendTextMessage(String payload) {
		client.send(payload);
	}

	/** Closes the connection; the handler hears onClose with CLOSE_NORMAL. */
	public void disconnect() {
		Client c = client;
		if (c != null) {
			c.closedByApp = true;
			c.close();
		}
	}

	private class Client extends WebSocketClient {
		private final WebSocketHandler handler;
		volatile boolean closedByApp;
		private volatile boolean opened;
		private volatile String error;

		Client(URI uri, WebSocketHandler handler) {
			super(uri);
			this.handler = handler;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			opened = true;
			main.post(new Runnable() {
				@Override
				public void run() {
					handler.onOpen();
				}
			});
		}

		@Override
		public void onMessage(final String message) {
			main.post(new Runnable() {
				@Override
				public void run() {
					handler.onTextMessage(message);
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			error = String.valueOf(ex);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			final int closeCode;
			if (closedByApp) closeCode = CLOSE_NORMAL;
			else if (!opened) closeCode = CLOSE_CANNOT_CONNECT;
			else if (remote && code != CloseFrame.ABNORMAL_CLOSE) closeCode = CLOSE_SERVER;
			else closeCode = CLOSE_CONNECTION_LOST;
			final String text = reason != null && reason.length() > 0 ? reason : error;
			main.post(new Runnable() {
				@Override
				public void run() {
					handler.onClose(closeCode, text);
				}
			});
		}
	}
}
