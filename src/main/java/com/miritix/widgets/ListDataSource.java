/*
 * Keeps one backing list and, while a search is set, a filtered copy of it. Reads go through
 * items(), which picks the copy during a search. Every write goes to the backing list at the
 * position dataIndex maps from the shown index, then calls fireChanged. fireChanged rebuilds the
 * copy before notifying listeners, so no listener sees a stale filter. The text matched comes from
 * the TextConverter when one is set, else from String.valueOf.
 */
package com.miritix.widgets;

import com.miritix.TextConverter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * DataSource over an ArrayList. data() is the whole list; the List methods see only the items
 * matching the current search (all of them when there is none). Changes made through the List
 * methods or update fire at once; after changing data() directly the caller fires.
 */
public class ListDataSource<T> extends AbstractList<T> implements DataSource<T>, Searchable {
	/**
	 * The constructor's list itself, never copied, and the one data() returns; get sees direct
	 * edits at once without a search, while the filtered copy sees them only after fireChanged.
	 */
	private ArrayList<T> data;
	/**
	 * The items whose text contains searchText, or null while there is no search.
	 */
	private ArrayList<T> found;
	/**
	 * The last text passed to search; filter reads it only while found is set.
	 */
	private String searchText;
	private TextConverter textConverter;
	private List<OnChanged<DataSource<T>>> changeListeners = new ArrayList<OnChanged<DataSource<T>>>();
	private List<DataSourceLoadListener> loadListeners = new ArrayList<DataSourceLoadListener>();

	public ListDataSource() {
		this(new ArrayList<T>());
	}

	public ListDataSource(ArrayList<T> data) {
		this.data = data;
	}

	@Override
	public ArrayList<T> data() {
		return data;
	}

	private List<T> items() {
		return found != null ? found : data;
	}

	/**
	 * Position in data() of the item shown at index; past the end gives data().size().
	 */
	private int dataIndex(int index) {
		if (found == null) return index;
		// Example: with data [a,b,c,d] and found [b,d], index 1 maps to 3 and index 2 to 4, the
		// end. Among equal items, indexOf picks the first one in data.
		return index < found.size() ? data.indexOf(found.get(index)) : data.size();
	}

	@Override
	public T get(int index) {
		return items().get(index);
	}

	@Override
	public int size() {
		return items().size();
	}

	@Override
	public T set(int index, T item) {
		// An index past the shown items maps to data().size(), which ArrayList.set and remove
		// reject with IndexOutOfBoundsException.
		T old = data.set(dataIndex(index), item);
		fireChanged();
		return old;
	}

	@Override
	public void add(int index, T item) {
		data.add(dataIndex(index), item);
		fireChanged();
	}

	@Override
	public T remove(int index) {
		T old = data.remove(dataIndex(index));
		fireChanged();
		return old;
	}

	@Override
	public boolean addAll(Collection<? extends T> items) {
		// Appends to the end of data() whatever the search; the new items show only if they match
		// it.
		boolean res = data.addAll(items);
		fireChanged();
		return res;
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> items) {
		boolean res = data.addAll(dataIndex(index), items);
		fireChanged();
		return res;
	}

	@Override
	public void clear() {
		// Clears all of data(), including the items hidden by the search.
		data.clear();
		fireChanged();
	}

	@Override
	public void update(ArrayList<T> data) {
		// Skips the copy when given data() itself, since clearing first would empty the very list
		// being copied; listeners still fire.
		if (data != this.data) {
			this.data.clear();
			this.data.addAll(data);
		}
		fireChanged();
	}

	@Override
	public void update(T[] data) {
		// Refills the existing list, so a reference taken from data() stays current.
		this.data.clear();
		this.data.addAll(Arrays.asList(data));
		fireChanged();
	}

	@Override
	public void addOnChangedListener(OnChanged<DataSource<T>> onChanged) {
		changeListeners.add(onChanged);
	}

	@Override
	public void removeOnChangedListener(OnChanged<DataSource<T>> onChanged) {
		// by identity: a listener may itself be a list, whose equals compares contents
		for (int i = changeListeners.size() - 1; i >= 0; i--) {
			if (changeListeners.get(i) == onChanged) changeListeners.remove(i);
		}
	}

	@Override
	public void fireChanged() {
		// Refiltering first lets a listener's get and size see the new data under the current
		// search.
		if (found != null) filter();
		// a copy, so a listener may add or remove listeners
		for (OnChanged<DataSource<T>> l : new ArrayList<OnChanged<DataSource<T>>>(changeListeners)) {
			l.onChanged(this);
		}
	}

	@Override
	public void addLoadListener(DataSourceLoadListener listener) {
		loadListeners.add(listener);
	}

	public void setTextConverter(TextConverter textConverter) {
		this.textConverter = textConverter;
	}

	@Override
	public String toString(Object item) {
		// Without a converter a null item reads as "null", so a search for "nul" keeps it.
		return textConverter != null ? textConverter.toString(item) : String.valueOf(item);
	}

	@Override
	public void search(String text) {
		searchText = text;
		if (text == null || text.length() == 0) {
			found = null;
		} else {
			filter();
		}
		fireChanged();
	}

	/**
	 * Keeps the items whose text contains the search text, ignoring case.
	 */
	private void filter() {
		// A case-insensitive substring test: search "AB" keeps an item whose text is "cabin"; an
		// item whose converter returns null is dropped.
		String s = searchText.toLowerCase();
		ArrayList<T> res = new ArrayList<T>();
		for (T item : data) {
			String text = toString(item);
			if (text != null && text.toLowerCase().contains(s)) res.add(item);
		}
		found = res;
	}
}
