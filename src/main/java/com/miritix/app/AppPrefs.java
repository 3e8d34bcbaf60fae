/*
 * Preferences by string key, with one setter and one getter per value type.
 */
package com.miritix.app;

/**
 * Typed application preferences. Setters store at once and return this, so calls can be chained.
 */
public interface AppPrefs {

	AppPrefs set(String key, int value);
	AppPrefs set(String key, Enum<?> value);
	AppPrefs set(String key, boolean value);
	AppPrefs set(String key, String value);
	AppPrefs set(String key, float value);
	AppPrefs set(String key, long value);

	int get(String key, int def);
	<TEnum extends Enum<?>> TEnum get(String key, TEnum def);
	boolean get(String key, boolean def);
	String get(String key, String def);
	float get(String key, float def);
	long get(String key, long def);

	/**
	 * Lets a caller tell a stored value apart from the def passed to a getter.
	 */
	boolean has(String key);
}
