/*
 * Maps resource id numbers back to the names of the R fields that hold them.
 */
package com.miritix;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Names of resource ids, read from the static int fields of an R inner class (e.g. R.layout.class).
 */
public class DebugUtils {

	/**
	 * Id to field name for every static int field of the class.
	 */
	public static Map<Integer, String> getResources(Class<?> rClass) {
		// The TreeMap keeps ids sorted. When two fields share a value, only one name is kept.
		Map<Integer, String> res = new TreeMap<Integer, String>();
		// getFields returns only public fields, inherited ones included, so getInt is never
		// refused access.
		for (Field f : rClass.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				try {
					res.put(f.getInt(null), f.getName());
				} catch (IllegalAccessException e) {
					// public fields only; cannot happen
				}
			}
		}
		return res;
	}

	/**
	 * The name of the static int field holding value, or the value itself when there is none.
	 */
	public static String constName(int value, Class<?> rClass) {
		// Rebuilds the whole map on every call. An id with no matching field gives its decimal
		// text.
		String name = getResources(rClass).get(value);
		return name != null ? name : String.valueOf(value);
	}
}
