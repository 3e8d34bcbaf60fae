/*
 * Implements the app logging interface by saving each message as a LogEntry row through
 * ActiveAndroid, tagged with a one-letter level code and a tag taken from
 * AppLogImpl.getTag(source). Each logging method builds its text (formatted message, stack trace,
 * or both), saves it, and prints stack traces to the console if any step throws an Exception, so a
 * failed save does not reach the caller. clear, list and size wipe or read that same table, and
 * inst hands out one lazily created shared instance.
 */
package com.miritix.logging;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.miritix.app.AppLog;
import com.miritix.app.impl.AppLogImpl;

import java.util.List;

public class DbLog implements AppLog {
	
    /**
     * One-letter level codes, passed as the first LogEntry constructor argument so rows can be
     * told apart by severity.
     */
    public static final String TYPE_DEBUG = "D";
    public static final String TYPE_INFO = "I";
    public static final String TYPE_WARN = "W";
    public static final String TYPE_ERROR = "E";
    
	@Override
	public void debug(Object source, String message, Object... args) {

		try {
			// String.format ignores extra args, so debug(x, "got %d", 5) stores "got 5"; a stray
			// '%' or a wrong arg type throws, and that entry is then only printed below.
			LogEntry entry = new LogEntry(TYPE_DEBUG, AppLogImpl.getTag(source), String.format(message, args));
			entry.save();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void info(Object source, String message, Object... args) {
		try {
			LogEntry entry = new LogEntry(TYPE_INFO, AppLogImpl.getTag(source), String.format(message, args));
			entry.save();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void warn(Object source, String message, Object... args) {
		try {
			LogEntry entry = new LogEntry(TYPE_WARN, AppLogImpl.getTag(source), String.format(message, args));
			entry.save();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void warn(Object source, Throwable e) {
		try {
			LogEntry entry = new LogEntry(TYPE_WARN, AppLogImpl.getTag(source), AppLogImpl.stackToString(e));
			entry.save();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void error(Object source, String message, Object... args) {
		try {
			LogEntry entry = new LogEntry(TYPE_ERROR, AppLogImpl.getTag(source), String.format(message, args));
			entry.save();
		}
		catch (Exception e) {
			e.printStackTrace(); // log to console if we cant log to db..
		}
	}

	@Override
	public void error(Object source, Throwable e) {
		try {
			LogEntry entry = new LogEntry(TYPE_ERROR, AppLogImpl.getTag(source), AppLogImpl.stackToString(e));
			entry.save();
		}
		catch (Exception ex) {
			// Prints the throwable being logged as well as the save failure, so its trace still
			// reaches the console.
			e.printStackTrace(); // log to console if we cant log to db..
			ex.printStackTrace();
		}
	}

	@Override
	public void error(Object source, Throwable e, String message, Object... args) {
		try {
			LogEntry entry = 
					new LogEntry(TYPE_ERROR, AppLogImpl.getTag(source), 
							String.format(message, args) + "\nSTACK\n" + AppLogImpl.stackToString(e));
			entry.save();
		}
		catch (Exception ex) {
			e.printStackTrace(); // log to console if we cant log to db..
			ex.printStackTrace();
		}
	}
	
	public void clear() {
	    new Delete().from(LogEntry.class).execute();
	}
	
	public List<LogEntry> list() {
	    // Returns at most 100 rows, in the order the query yields them, since no ordering is
	    // given.
	    return new Select().from(LogEntry.class).limit(100).execute();
	}
	
	public int size() {
        String tableName = Cache.getTableInfo(LogEntry.class).getTableName();
        SQLiteDatabase db = Cache.openDatabase();
        // Counts by querying every row with all columns; the cursor is closed before returning.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        int size = cursor.getCount();
        
        cursor.close();
        return size;
	}
	
    private static DbLog inst;

    /**
     * Created on first call and reused afterwards.
     */
    public static DbLog inst() {
        if (inst == null) {
            inst = new DbLog();
        }
        return inst;
    }
}
