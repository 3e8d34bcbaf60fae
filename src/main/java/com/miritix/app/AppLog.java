/*
 * Logging contract used across the app: each call names its source object, and format messages
 * take trailing arguments.
 */
package com.miritix.app;

public interface AppLog {

	void debug(Object source, String format, Object... args);

	void info(Object source, String format, Object... args);

	void error(Object source, Throwable e);

	void error(Object source, Throwable e, String message, Object... args);

	void error(Object source, String format, Object... args);

	void warn(Object source, Throwable e);

	void warn(Object source, String msg, Object... args);
}
