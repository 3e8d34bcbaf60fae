// Stand-in for the ActiveAndroid ORM (not served); see stubs/ in the README.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the ActiveAndroid ORM (not served): the rest of a Select or Delete. The where
 * clause is SQL with '?' placeholders; its values are bound as typed SQL parameters (numbers as
 * numbers, so "Created + Duration < ?" compares numerically).
 */
public final class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private Object[] whereArgs = new Object[0];
	private Integer limit;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... args) {
		where = clause;
		whereArgs = args == null ? new Object[0] : args;
		return this;
	}

	public From limit(int limit) {
		this.limit = limit;
		return this;
	}

	/**
	 * A Select returns the matching rows. A Delete removes them and returns the removed rows.
	 */
	public <T extends Model> List<T> execute() {
		TableInfo info = Cache.getTableInfo(type);
		SQLiteDatabase db = Cache.openDatabase();
		// The real From.execute returns null for a Delete; here a Delete returns the rows it
		// removed, read in the same transaction.
		if (!delete) return query(db, info);

		db.beginTransaction();
		try {
			List<T> rows = query(db, info);
			String table = quote(info.getTableName());
			SQLiteStatement statement = db.compileStatement("DELETE FROM " + table + " WHERE \"Id\" IN (SELECT \"Id\" FROM " + table + tail() + ")");
			try {
				bindAll(statement, args());
				statement.executeUpdateDelete();
			}
			finally {
				statement.close();
			}
			db.setTransactionSuccessful();
			return rows;
		}
		finally {
			db.endTransaction();
		}
	}

	/** The first matching row, or null. */
	public <T extends Model> T executeSingle() {
		Integer savedLimit = limit;
		limit = 1;
		try {
			List<T> rows = execute();
			return rows.isEmpty() ? null : rows.get(0);
		}
		finally {
			limit = savedLimit;
		}
	}

	private String tail() {
		return (where != null ? " WHERE " + where : "") + (limit != null ? " LIMIT ?" : "");
	}

	private List<Object> args() {
		List<Object> args = new ArrayList<Object>(Arrays.asList(whereArgs));
		if (limit != null) args.add(limit);
		return args;
	}

	private <T extends Model> List<T> query(SQLiteDatabase db, TableInfo info) {
		final List<Object> args = args();
		Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				bindAll(query, args);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, "SELECT * FROM " + quote(info.getTableName()) + tail(), null, info.getTableName());
		List<T> rows = new ArrayList<T>();
		try {
			while (cursor.moveToNext())
				rows.add(info.<T>load(cursor));
		}
		finally {
			cursor.close();
		}
		return rows;
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/**
	 * The real ActiveAndroid hands all arguments to SQLite as strings; here numbers bind as
	 * numbers, so comparisons on expressions without column affinity can give other results.
	 */
	private static void bindAll(SQLiteProgram program, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object v = args.get(i);
			int index = i + 1;
			if (v == null) program.bindNull(index);
			else if (v instanceof Double || v instanceof Float) program.bindDouble(index, ((Number) v).doubleValue());
			else if (v instanceof Number) program.bindLong(index, ((Number) v).longValue());
			else if (v instanceof Boolean) program.bindLong(index, ((Boolean) v) ? 1 : 0);
			else if (v instanceof Date) program.bindLong(index, ((Date) v).getTime());
			else if (v instanceof byte[]) program.bindBlob(index, (byte[]) v);
			else if (v instanceof Enum) program.bindString(index, ((Enum<?>) v).name());
			else program.bindString(index, v.toString());
		}
	}
}
