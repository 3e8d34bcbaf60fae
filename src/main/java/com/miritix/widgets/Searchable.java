/*
 * One method; ListDataSource implements it by filtering its items on their text.
 */
package com.miritix.widgets;

/**
 * Something that narrows what it shows to a search text. A null or empty text clears the search.
 */
public interface Searchable {
	void search(String text);
}
