/*
 * Adapts a DataSource for Android list and spinner views: item views come from a view proxy, which
 * defaults to the adapter itself, and item text comes from the source's converter. Each change
 * event from the source drops any local filter result and refreshes the views. Filtering either
 * forwards the text to a Searchable source or keeps a local prefix-matched subset that getCount
 * and getItem read until the next change.
 */
package com.miritix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.miritix.TextConverter;
import com.miritix.app.App;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DataSourceAdapter<T> extends ArrayAdapter<T> implements OnChanged<DataSource<T>>, TextConverter, Filterable, Searchable, SpinnerAdapter, AdapterViewProxy<T> {
	private DataSource<T> dataSource;
	private Context context;
	private int resId = -1;
	private LayoutInflater inflator;
	private boolean isDropdownView;
	private AdapterViewProxy<T> viewProxy;
	/** The items the last filter kept when the data source is not Searchable; null shows them all. */
	private ArrayList<T> filtered;
	
	/**
	 * Uses the platform's single-line text item layout, which the default binding fills as a
	 * TextView.
	 */
	public DataSourceAdapter(Context context) {
		this(context, android.R.layout.simple_list_item_1);
	}

	public DataSourceAdapter(Context context, int resId) {
		// Starts from an empty ListDataSource with the adapter as its own view proxy; the layout
		// id and context are then stored for createView and inflate.
		this((AdapterViewProxy<T>) null);
		this.resId = resId;
		setContext(context);
	}

	public DataSourceAdapter(DataSource<T> dataSource, AdapterViewProxy<T> viewProxy) {
		super(dataSource);
		setDataSource(dataSource);		
		
		if (viewProxy != null){
			this.viewProxy = viewProxy;
		}else 
			this.viewProxy = this;
	}

	public DataSourceAdapter(AdapterViewProxy<T> viewProxy) {
		this(new ListDataSource<T>(), viewProxy);

	}

	public boolean isDropdownView() {
		return isDropdownView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The flag is true only while the base class builds a drop-down view, so code called
		// during that build can check isDropdownView to tell drop-down rows from the closed
		// spinner view.
		this.isDropdownView = true;
		View v = super.getDropDownView(position, convertView, parent);
		this.isDropdownView = false;
		return v;
	}

	@Override
	public int getCount() {
		// A non-null filter result replaces the data source as the visible list, so counts and
		// positions refer to the filtered items.
		return filtered != null ? filtered.size() : getDataSource().size();
	}

	@Override
	public T getItem(int index) {
		return filtered != null ? filtered.get(index) : getDataSource().get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		// A recycled view is reused and only rebound; the proxy creates a new view only when none
		// is passed in.
		if (view == null) {
			view = viewProxy.createView(index, getItem(index));			
		} 
		viewProxy.bindView(index, view, getItem(index));
		return view;
	}

	@Override
	public void onChanged(DataSource<T> sender) {
		// Any change in the source discards the local filter result, so the full list shows again.
		filtered = null;
		notifyDataSetChanged();
	}

	public DataSource<T> getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource<T> dataSource) {
		this.dataSource = dataSource;
		// resolve mItems in the superclass
		try {
			// Points the base class's private mItems field at the same data source; a failure is
			// only printed and the field keeps its old value.
			Field mItemField = ArrayAdapter.class.getDeclaredField("mItems");
			mItemField.setAccessible(true);
			mItemField.set(this, dataSource);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.dataSource.addOnChangedListener(this);
		notifyDataSetChanged();
	}

	@Override
	public String toString(Object o) {
		return dataSource.toString(o);
	}

	@Override
	public Filter getFilter() {
		if (dataSource != null && dataSource instanceof Searchable) {
			// For a Searchable source the search runs in performFiltering on the filter's worker
			// thread and returns no results, so publishResults has nothing to apply and the list
			// changes only when the source reports a change through onChanged.
			return new Filter() {

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					if (dataSource != null && dataSource instanceof Searchable) {
						((Searchable) dataSource).search(constraint.toString());
					}
					return null;
				}
			};
		}

		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				filtered = (ArrayList<T>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Matching is a case-sensitive prefix test on each item's converted text; for
				// items Apple, apricot and Banana the text Ap keeps only Apple, and an empty text
				// keeps all three.
				String c = constraint.toString();

				ArrayList<T> filtered = new ArrayList<T>();
				for (int i = 0; i < getDataSource().data().size(); i++) {
					String s = DataSourceAdapter.this.toString(getDataSource().data().get(i));
					if (s.startsWith(c)) {
						filtered.add(getDataSource().data().get(i));
					}
				}

				FilterResults results = new FilterResults();
				results.values = filtered;
				results.count = filtered.size();
				return results;
			}
		};
	}

	@Override
	public void search(String searchText) {
		if (dataSource != null && dataSource instanceof Searchable) {
			((Searchable) dataSource).search(searchText);
		}

	}

	@Override
	public View createView(int index, T item) {
		return inflate(resId);
	}

	public View inflate(int resId) {
		// The inflater is created once from the adapter's context, which a Context constructor or
		// setContext must have set first.
		if (inflator == null) {
			inflator = LayoutInflater.from(getContext());
		}
		return inflator.inflate(resId, null);
	}

	@Override
	public void bindView(int index, View view, T item) {
		// default binding: the view itself or its android.R.id.text1 child shows the item text
		if (view instanceof TextView) {
			((TextView) view).setText(toString(item));
		} else {
			View textView = view.findViewById(android.R.id.text1);
			if (textView != null && textView instanceof TextView) {
				((TextView) textView).setText(toString(item));
			} else {
				App.log().warn(this, "bindView failed, no textview found, when using the default datasourceadapter passing a resource id of a textview or a complex view that contains a android.R.id.text1");
			}

		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public AdapterViewProxy<T> getViewProxy() {
		return viewProxy;
	}

	public void setViewProxy(AdapterViewProxy<T> viewProxy) {
		this.viewProxy = viewProxy;
	}
	
}
