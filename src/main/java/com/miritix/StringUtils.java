/*
 * String helpers for emptiness, joining, simple templates and reading streams.
 */
package com.miritix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Matches {{name}} where name is letters, digits or underscores; "{{a b}}" is not a
	 * placeholder and stays as written.
	 */
	private static final Pattern TEMPLATE_VAR = Pattern.compile("\\{\\{(\\w+)\\}\\}");

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	/**
	 * The default when s is null or empty, else s.
	 */
	public static String value(String s, String def) {
		// "" and null both give def; a blank "  " is kept.
		return isEmpty(s) ? def : s;
	}

	/**
	 * The items' strings separated by ", ".
	 */
	public static String join(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			if (sb.length() > 0)
				sb.append(", ");
			// A null item is appended as "null".
			sb.append(o);
		}
		return sb.toString();
	}

	public static String join(String separator, Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// Example: join("-", 1, null, "x") gives "1-null-x".
			if (i > 0)
				sb.append(separator);
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * Replaces every {{name}} in the template with vars.get(name). A placeholder with no value (or
	 * a null one) becomes empty.
	 */
	public static String applyTemplate(String template, Map<String, String> vars) {
		Matcher m = TEMPLATE_VAR.matcher(template);
		StringBuffer sb = new StringBuffer(template.length());
		while (m.find()) {
			String v = vars.get(m.group(1));
			// quoteReplacement keeps $ and \ in values literal instead of treating them as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
		}
		// Copies the text after the last placeholder.
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it. A read failure is thrown unchecked.
	 */
	public static String streamToString(InputStream in) {
		try {
			// convertStreamToString closes the stream even when reading fails.
			return FileUtils.convertStreamToString(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
