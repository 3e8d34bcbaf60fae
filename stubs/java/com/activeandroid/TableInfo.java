// Stand-in for the ActiveAndroid ORM (not served); see stubs/ in the README.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ActiveAndroid ORM (not served): the table of a Model class, read from its
 * @Table and @Column annotations. Every table has an "Id" INTEGER PRIMARY KEY column. Column types:
 * String, the primitive numbers and booleans (and their boxes), byte[], Date (millis) and enums
 * (by name).
 */
public final class TableInfo {
	static final String ID_COLUMN = "Id";

	private final Class<? extends Model> type;
	private final String tableName;
	private final Map<Field, String> columns = new LinkedHashMap<Field, String>();

	TableInfo(Class<? extends Model> type) {
		this.type = type;
		Table table = type.getAnnotation(Table.class);
		tableName = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();

		// superclass fields first, so the column order follows the class hierarchy
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass())
			chain.add(0, c);
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				Column column = f.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(f.getModifiers())) continue;
				// Unlike the real ActiveAndroid, which stores a Model-typed field as the
				// referenced row's id and other types through registered TypeSerializers, this
				// rejects every type outside the list.
				sqlType(f.getType()); // fails early on an unsupported type
				f.setAccessible(true);
				columns.put(f, column.name().length() > 0 ? column.name() : f.getName());
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	String createTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
			.append(" (").append(quote(ID_COLUMN)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<Field, String> column : columns.entrySet())
			sql.append(", ").append(quote(column.getValue())).append(' ').append(sqlType(column.getKey().getType()));
		return sql.append(')').toString();
	}

	static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t.isEnum()) return "TEXT";
		if (t == byte[].class) return "BLOB";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == short.class || t == Short.class
			|| t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class || t == Date.class)
			return "INTEGER";
		throw new IllegalArgumentException("column type not supported: " + t.getName());
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Map.Entry<Field, String> column : columns.entrySet()) {
				Object v = column.getKey().get(model);
				String name = column.getValue();
				if (v == null) values.putNull(name);
				else if (v instanceof String) values.put(name, (String) v);
				else if (v instanceof Enum) values.put(name, ((Enum<?>) v).name());
				else if (v instanceof byte[]) values.put(name, (byte[]) v);
				else if (v instanceof Double || v instanceof Float) values.put(name, ((Number) v).doubleValue());
				else if (v instanceof Number) values.put(name, ((Number) v).longValue());
				else if (v instanceof Boolean) values.put(name, ((Boolean) v) ? 1L : 0L);
				else if (v instanceof Date) values.put(name, ((Date) v).getTime());
			}
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** Builds a model from the cursor's current row (used by the query classes). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends Model> T load(Cursor cursor) {
		try {
			Constructor<? extends Model> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			// Each call builds a new object; the real ActiveAndroid keeps loaded models in a cache
			// and returns the same instance for the same id.
			T model = (T) ctor.newInstance();
			int id = cursor.getColumnIndex(ID_COLUMN);
			if (id >= 0 && !cursor.isNull(id)) model.mId = cursor.getLong(id);
			for (Map.Entry<Field, String> column : columns.entrySet()) {
				int i = cursor.getColumnIndex(column.getValue());
				Field f = column.getKey();
				Class<?> t = f.getType();
				if (i < 0) continue;
				if (cursor.isNull(i)) {
					if (!t.isPrimitive()) f.set(model, null);
					continue;
				}
				Object v;
				if (t == String.class) v = cursor.getString(i);
				else if (t.isEnum()) v = Enum.valueOf((Class<Enum>) t, cursor.getString(i));
				else if (t == byte[].class) v = cursor.getBlob(i);
				else if (t == long.class || t == Long.class) v = cursor.getLong(i);
				else if (t == int.class || t == Integer.class) v = cursor.getInt(i);
				else if (t == short.class || t == Short.class) v = cursor.getShort(i);
				else if (t == byte.class || t == Byte.class) v = (byte) cursor.getInt(i);
				else if (t == boolean.class || t == Boolean.class) v = cursor.getInt(i) != 0;
				else if (t == double.class || t == Double.class) v = cursor.getDouble(i);
				else if (t == float.class || t == Float.class) v = cursor.getFloat(i);
				else v = new Date(cursor.getLong(i));
				f.set(model, v);
			}
			return model;
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot load " + type.getName(), e);
		}
	}
}
