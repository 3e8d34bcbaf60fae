/*
 * Reads and writes whole files and streams as UTF-8 text.
 */
package com.miritix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static String readFile(File file) throws IOException {
		// The stream opened here is closed by convertStreamToString.
		return convertStreamToString(new FileInputStream(file));
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String convertStreamToString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1; an empty stream gives "".
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the content as UTF-8, replacing the file.
	 */
	public static void writeFile(String path, String content) throws IOException {
		// Creates the file, or truncates an existing one, before writing.
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
