/*
 * Inflates a fresh view from one layout for every item, ignoring index and item, and forwards each
 * bind unchanged to the binder; the inflater is taken once from the context.
 */
package com.miritix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates every item view from one layout resource and hands binding on to a binder.
 */
public class ResourceAdapterViewProxy<T> implements AdapterViewProxy<T> {
	private LayoutInflater inflater;
	private int layoutRes;
	private AdapterViewBinder<T> binder;

	public ResourceAdapterViewProxy(Context context, int layoutRes, AdapterViewBinder<T> binder) {
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.binder = binder;
	}

	@Override
	public View createView(int index, T item) {
		// With a null parent, the layout_ attributes of the layout's root are not applied at
		// inflation.
		return inflater.inflate(layoutRes, null);
	}

	@Override
	public void bindView(int index, View view, T item) {
		binder.bindView(index, view, item);
	}
}
