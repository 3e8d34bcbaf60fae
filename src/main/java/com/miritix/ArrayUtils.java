/*
 * Converts a collection of Integer into an int array.
 */
package com.miritix;

import java.util.Collection;

public class ArrayUtils {

	/**
	 * Copies in the collection's iteration order; a null element fails on unboxing.
	 */
	public static int[] intArray(Collection<Integer> values) {
		int[] a = new int[values.size()];
		int i = 0;
		for (Integer v : values)
			a[i++] = v;
		return a;
	}
}
