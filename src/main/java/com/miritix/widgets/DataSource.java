/*
 * Describes a list of items that also converts items to text, can be replaced wholesale from a
 * list or array, and notifies change and load listeners.
 */
package com.miritix.widgets;

import com.miritix.TextConverter;

import java.util.ArrayList;
import java.util.List;

public interface DataSource<T> extends List<T>, TextConverter {

	ArrayList<T> data();

	void update(ArrayList<T> data);
	
	void update(T[] data);

	void addOnChangedListener(OnChanged<DataSource<T>> onChanged);

	void fireChanged();
	
	void addLoadListener(DataSourceLoadListener listener);

	void removeOnChangedListener(OnChanged<DataSource<T>> onChanged);

}
