// Stand-in for Google Analytics v3 (not served); see stubs/ in the README.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Google Analytics v3 (not served): describes a throwable in one short line,
 * "Type (@Class:method:line) {thread}", the place being the first stack frame in the app's own
 * packages (the context's package plus the extra ones given), else the top frame. The root cause
 * is described.
 */
public class StandardExceptionParser {
	private final List<String> packages = new ArrayList<String>();

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
		if (context != null) packages.add(context.getPackageName());
		if (additionalPackages != null) packages.addAll(additionalPackages);
	}

	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		StringBuilder s = new StringBuilder(cause.getClass().getSimpleName());
		StackTraceElement place = place(cause.getStackTrace());
		if (place != null) {
			String cls = place.getClassName();
			s.append(" (@").append(cls.substring(cls.lastIndexOf('.') + 1)).append(':').append(place.getMethodName())
				.append(':').append(place.getLineNumber()).append(')');
		}
		if (threadName != null) s.append(" {").append(threadName).append('}');
		return s.toString();
	}

	private StackTraceElement place(StackTraceElement[] stack) {
		for (StackTraceElement e : stack)
			for (String p : packages)
				if (p != null && e.getClassName().startsWith(p + ".")) return e;
		return stack.length > 0 ? stack[0] : null;
	}
}
