// Stand-in for the ActiveAndroid ORM (not served); see stubs/ in the README.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ActiveAndroid ORM (not served): holds the open database and the table
 * description of each Model class. A table is created (if missing) the first time its class is
 * described.
 */
public final class Cache {
	private static final String TAG = "ActiveAndroid";
	private static final String DEFAULT_DB_NAME = "Application.db";

	private static SQLiteOpenHelper helper;
	private static final Map<Class<? extends Model>, TableInfo> tables = new HashMap<Class<? extends Model>, TableInfo>();

	private Cache() {
	}

	static synchronized void initialize(Context context) {
		dispose();
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Bundle meta = metaData(app);
		String name = meta.getString("AA_DB_NAME", DEFAULT_DB_NAME);
		Object version = meta.get("AA_DB_VERSION");
		helper = new SQLiteOpenHelper(app, name, null, version == null ? 1 : Integer.parseInt(version.toString().trim())) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created per model, see getTableInfo
			}

			// The real ActiveAndroid runs the numbered SQL migration scripts from
			// assets/migrations here.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// no migrations; missing tables are created on use
			}
		};

		// Only the classes listed in AA_MODELS get a table here, and the rest on first use; the
		// real ActiveAndroid scans the app for every Model subclass when AA_MODELS is absent.
		String models = meta.getString("AA_MODELS");
		if (models != null) {
			for (String model : models.split(",")) {
				if (model.trim().length() == 0) continue;
				try {
					getTableInfo(Class.forName(model.trim(), true, app.getClassLoader()).asSubclass(Model.class));
				}
				catch (ClassNotFoundException e) {
					Log.w(TAG, "AA_MODELS names a missing class: " + model.trim());
				}
			}
		}
	}

	static synchronized void dispose() {
		if (helper != null) helper.close();
		helper = null;
		tables.clear();
	}

	private static Bundle metaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) return info.metaData;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
		return new Bundle();
	}

	public static synchronized SQLiteDatabase openDatabase() {
		if (helper == null) throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
		return helper.getWritableDatabase();
	}

	public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo info = tables.get(type);
		if (info == null) {
			info = new TableInfo(type);
			openDatabase().execSQL(info.createTableSql());
			tables.put(type, info);
		}
		return info;
	}
}
