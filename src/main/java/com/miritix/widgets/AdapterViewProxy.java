/*
 * Splits item view work into two calls: createView makes a view, and bindView fills one with an
 * item.
 */
package com.miritix.widgets;

import android.view.View;

/**
 * Creates and binds the item views of a DataSourceAdapter.
 */
public interface AdapterViewProxy<T> {
	View createView(int index, T item);

	void bindView(int index, View view, T item);
}
