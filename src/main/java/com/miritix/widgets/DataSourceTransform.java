/*
 * Keeps a list of converted copies of another data source's items, rebuilding it and firing its
 * own change event whenever that source changes.
 */
package com.miritix.widgets;

import java.util.ArrayList;

public abstract class DataSourceTransform<TFrom, TTo> extends ListDataSource<TTo> implements OnChanged<DataSource<TFrom>> {
	private DataSource<TFrom> dataSource;
	
	public DataSourceTransform(DataSource<TFrom> dataSource){
		setDataSource(dataSource);
	}
	
	/**
	 * The given list is cleared and refilled from the source at once by setDataSource.
	 */
	public DataSourceTransform(ArrayList<TTo> data, DataSource<TFrom> dataSource){
		super(data);
		setDataSource(dataSource);
	}

	public DataSource<TFrom> getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource<TFrom> dataSource) {
		// Detaches from the previous source before subscribing to the new one and rebuilding
		// immediately.
		if (this.dataSource!=null){
			this.dataSource.removeOnChangedListener(this);
		}
		this.dataSource = dataSource;
		
		setTextConverter(dataSource);
		
		dataSource.addOnChangedListener(this);
		onChanged(this.dataSource);
	}
	
	@Override
	public void onChanged(DataSource<TFrom> sender) {
		data().clear();
		for (TFrom item : sender.data()){
			data().add(transform(item));
		}
		fireChanged();
	}

	public abstract TTo transform(TFrom from);
	
	@Override
	public void search(String text) {
		if (dataSource instanceof Searchable){
			((Searchable) dataSource).search(text);
		} else {
			super.search(text);	
		}
	}
}
