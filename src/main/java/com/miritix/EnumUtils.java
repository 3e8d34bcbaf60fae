/*
 * Looks up enum constants by ordinal or by name.
 */
package com.miritix;

public class EnumUtils {

	/**
	 * The constant with the given ordinal. The class may also be that of a constant with a body.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValue(Class<T> enumClass, int ordinal) {
		Class<?> c = enumClass;
		// A constant with a body has an anonymous subclass, so the loop climbs to the enum class
		// itself. The class must be an enum or such a subclass.
		while (!c.isEnum())
			c = c.getSuperclass();
		// An ordinal out of range throws ArrayIndexOutOfBoundsException.
		return (T) c.getEnumConstants()[ordinal];
	}

	/**
	 * The constant whose name equals the text, ignoring case; the default when the text is null or
	 * names no constant.
	 */
	public static <T extends Enum<T>> T parse(Class<T> enumClass, String name, T def) {
		if (name == null)
			return def;
		for (T t : enumClass.getEnumConstants()) {
			if (t.name().equalsIgnoreCase(name))
				return t;
		}
		return def;
	}
}
