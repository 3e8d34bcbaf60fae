/*
 * Reflection helpers for listing fields and testing types.
 */
package com.miritix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReflectionUtils {

	/**
	 * Declared fields of the class and of all its superclasses, the class's own first.
	 */
	public static List<Field> getAllFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		// Includes private and static fields, and ends with the declared fields of Object.
		for (Class<?> c = cls; c != null; c = c.getSuperclass())
			Collections.addAll(fields, c.getDeclaredFields());
		return fields;
	}

	/**
	 * False for null.
	 */
	public static boolean instanceOf(Object o, Class<?> cls) {
		// isInstance is also true for subclasses and implementors.
		return o != null && cls.isInstance(o);
	}
}
