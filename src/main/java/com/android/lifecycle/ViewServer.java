/*
 * Socket server on the loopback address that answers hierarchy tools with the app's activity
 * windows. get() lazily creates the single instance and starts a daemon thread running the accept
 * loop. Activities report themselves through addWindow, removeWindow and setFocusedWindow. Those
 * methods and the request handlers all take the instance lock, so a listing is never read while it
 * changes.
 */
package com.android.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.miritix.app.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Debug-only window server for hierarchy tools: lists the app's activity windows on
 * 127.0.0.1:4939. Commands, one per connection: LIST (each window as "hash title", then "DONE.")
 * and GET_FOCUS ("hash title" of the focused window). The app needs the INTERNET permission.
 */
public class ViewServer implements Runnable {

	private static final int PORT = 4939;
	private static ViewServer server;

	/**
	 * Insertion-ordered, so LIST returns windows in the order they were added; the value is the
	 * title written after the hash.
	 */
	private final Map<Activity, String> windows = new LinkedHashMap<Activity, String>();
	private Activity focused;
	private ServerSocket socket;

	/**
	 * The first call creates and starts the server; later calls return the same instance, even one
	 * whose socket could not be opened.
	 */
	public static synchronized ViewServer get(Context context) {
		if (server == null) {
			server = new ViewServer();
			server.start();
		}
		return server;
	}

	private void start() {
		try {
			socket = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this, "ViewServer");
			// Daemon, so this thread never keeps the process alive.
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			App.log().warn(this, "view server could not start on port %s: %s", PORT, e.getMessage());
		}
	}

	public synchronized void addWindow(Activity activity) {
		windows.put(activity, activity.getClass().getName());
	}

	public synchronized void removeWindow(Activity activity) {
		windows.remove(activity);
		if (focused == activity)
			focused = null;
	}

	public synchronized void setFocusedWindow(Activity activity) {
		focused = activity;
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream(), "UTF-8"));
					// One command per connection: only the first line is read, and an unknown or
					// missing command gets an empty reply before the socket closes.
					String command = in.readLine();
					if ("LIST".equalsIgnoreCase(command)) {
						synchronized (this) {
							for (Map.Entry<Activity, String> w : windows.entrySet())
								out.write(window(w.getKey(), w.getValue()));
						}
						out.write("DONE.\n");
					} else if ("GET_FOCUS".equalsIgnoreCase(command)) {
						synchronized (this) {
							// With no focused window the reply is empty.
							if (focused != null)
								out.write(window(focused, windows.get(focused)));
						}
					}
					out.flush();
				} finally {
					client.close();
				}
			} catch (IOException e) {
				// A failed accept or client is logged, and the loop continues until the socket is
				// closed.
				App.log().warn(this, "view server: %s", e.getMessage());
			}
		}
	}

	/**
	 * Example: a decor view with identity hash 0x1a2b and title "com.x.Main" gives "1a2b
	 * com.x.Main\n". A null title, as for a focused activity that was never added, falls back to
	 * the class name.
	 */
	private static String window(Activity activity, String title) {
		return Integer.toHexString(System.identityHashCode(activity.getWindow().getDecorView())) + " "
				+ (title != null ? title : activity.getClass().getName()) + "\n";
	}
}
