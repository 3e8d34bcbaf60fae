/*
 * Blocking HTTP GET and POST that ask for JSON and return the response body as UTF-8 text. Both
 * read through FileUtils.convertStreamToString and disconnect in finally, even when the call
 * throws.
 */
package com.miritix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP calls returning the response body as text. A 4xx/5xx answer throws IOException
 * (from HttpURLConnection.getInputStream).
 */
public class HttpUtil {

	/**
	 * True for 301, 302, 303, 307 and 308.
	 */
	public static boolean isRedirect(int responseCode) {
		switch (responseCode) {
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER:
			case 307:
			case 308:
				return true;
			default:
				return false;
		}
	}

	/**
	 * GET; queryString holds key, value, key, value... and is appended URL-encoded.
	 */
	public static String fetchUrl(String url, Object... queryString) throws MalformedURLException, IOException {
		StringBuilder u = new StringBuilder(url);
		for (int i = 0; i + 1 < queryString.length; i += 2) {
			// Uses '&' once the url already holds a '?', so a base url that has its own query is
			// extended.
			u.append(u.indexOf("?") == -1 ? '?' : '&')
				.append(URLEncoder.encode(String.valueOf(queryString[i]), "UTF-8"))
				.append('=')
				.append(URLEncoder.encode(String.valueOf(queryString[i + 1]), "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(u.toString()).openConnection();
		try {
			con.setRequestProperty("Accept", "application/json");
			return FileUtils.convertStreamToString(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	/**
	 * POSTs the JSON text and returns the response body.
	 */
	public static String jsonPost(String url, String json) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			byte[] body = json.getBytes("UTF-8");
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			con.setRequestProperty("Accept", "application/json");
			// The length is known in advance, so the body is streamed without being buffered by
			// the connection.
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// The response is read only after the request body has been written and closed.
			return FileUtils.convertStreamToString(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}
}
