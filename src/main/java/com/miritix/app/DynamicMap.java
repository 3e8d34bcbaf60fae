/*
 * Adapts a HashMap to DynamicObject so that its keys read as properties.
 */
package com.miritix.app;

import java.util.HashMap;

/**
 * A map whose entries are its properties. It has no dynamic methods; Expression still reaches the
 * map's own Java methods by reflection.
 */
public class DynamicMap extends HashMap<String, Object> implements DynamicObject {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean hasProp(String name) {
		// A key mapped to null still counts as a property, though prop then returns null.
		return containsKey(name);
	}

	@Override
	public Object prop(String name) {
		return get(name);
	}

	@Override
	public boolean hasMethod(String name) {
		return false;
	}

	@Override
	public Object invoke(String name) {
		// hasMethod is always false here, so any call to invoke throws.
		throw new UnsupportedOperationException("no dynamic method " + name);
	}
}
