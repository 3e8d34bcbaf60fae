/*
 * One callback that fills a view created elsewhere; ResourceAdapterViewProxy forwards every bind
 * to it.
 */
package com.miritix.widgets;

import android.view.View;

/**
 * Binds an item to a view that was created elsewhere, see ResourceAdapterViewProxy.
 */
public interface AdapterViewBinder<T> {
	void bindView(int index, View view, T item);
}
