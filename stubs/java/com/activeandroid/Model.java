// Stand-in for the ActiveAndroid ORM (not served); see stubs/ in the README.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the ActiveAndroid ORM (not served): base class of a stored row. Subclasses name
 * their table with @Table and their columns with @Column, and need a no-argument constructor.
 */
public abstract class Model {
	/** Row id; null until the first save. */
	Long mId;

	public Long getId() {
		return mId;
	}

	/** Inserts the row, or updates it once it has an id. Returns the id. */
	public Long save() {
		TableInfo info = Cache.getTableInfo(getClass());
		SQLiteDatabase db = Cache.openDatabase();
		ContentValues values = info.toValues(this);
		if (mId == null) {
			// The real save uses insert, giving -1 on failure rather than throwing, and never
			// re-inserts when an update matches no row.
			mId = db.insertOrThrow(TableInfo.quote(info.getTableName()), null, values);
		}
		else if (db.update(TableInfo.quote(info.getTableName()), values, TableInfo.ID_COLUMN + " = ?", new String[] { mId.toString() }) == 0) {
			// the row was deleted meanwhile: store it again under its id
			values.put(TableInfo.ID_COLUMN, mId);
			db.insertOrThrow(TableInfo.quote(info.getTableName()), null, values);
		}
		return mId;
	}

	public void delete() {
		if (mId == null) return;
		TableInfo info = Cache.getTableInfo(getClass());
		Cache.openDatabase().delete(TableInfo.quote(info.getTableName()), TableInfo.ID_COLUMN + " = ?", new String[] { mId.toString() });
	}
}
