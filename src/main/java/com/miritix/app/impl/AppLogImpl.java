/*
 * Formats log messages and forwards them to Android's Log at the matching level, with the tag
 * derived from any object by getTag. Each method catches its own exceptions, such as a bad format
 * pattern, and prints them to stderr, so a logging failure does not propagate to the caller.
 */
package com.miritix.app.impl;

import android.util.Log;

import com.miritix.app.App;
import com.miritix.app.AppLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLogImpl implements AppLog
{
    @Override
    public void debug(Object tag, String message, Object... args) {
        try {
            // message is a String.format pattern; if its specifiers don't match args, format
            // throws and the catch below handles it.
            Log.d(getTag(tag), String.format(message, args));
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void info(Object tag, String message, Object... args) {
        try {
            Log.i(getTag(tag), String.format(message, args));
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void warn(Object tag, String message, Object... args) {
        try {
            Log.w(getTag(tag), String.format(message, args));
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void warn(Object tag, Throwable t) {
        try {
            // Logs the throwable's own message, which may be null, together with its stack trace.
            Log.w(getTag(tag), t.getMessage(), t);
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void error(Object tag, String message, Object... args) {
        try {
            Log.e(getTag(tag), String.format(message, args));
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void error(Object tag, Throwable e) {
        try {
            Log.e(getTag(tag), e.getMessage(), e);
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void error(Object tag, Throwable e, String message, Object... args) {
        try {
            // Both the formatted message and the throwable's stack trace go to the error log.
            Log.e(getTag(tag), String.format(message, args), e);
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    /**
     * Null maps to the package name, a String is used as is, a Class gives its name, and any other
     * object gives its class name; for example passing this from AppLogImpl yields its fully
     * qualified class name.
     */
    public static String getTag(Object tag) {
        return tag == null ? App.packageName() : tag instanceof String ? (String)tag : tag instanceof Class ? ((Class) tag).getName() : tag.getClass().getName();
    }

    /**
     * Captures printStackTrace output in memory and returns it as one string.
     */
    public static String stackToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }
}
