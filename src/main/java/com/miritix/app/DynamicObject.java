/*
 * Each lookup pairs a test with an accessor: hasProp with prop, and hasMethod with invoke.
 */
package com.miritix.app;

/**
 * An object whose properties and methods are looked up by name at runtime, e.g. by Expression.
 */
public interface DynamicObject {
	boolean hasProp(String name);
	Object prop(String name);
	boolean hasMethod(String name);
	Object invoke(String name);
}
