/*
 * Turns any item into the text used both to show it and to search it.
 */
package com.miritix;

/**
 * Gives the text shown (and searched) for an item.
 */
public interface TextConverter {

	String toString(Object item);
}
