package com.miritix.widgets;

/**
 * Told when a data source starts or stops loading.
 */
public interface DataSourceLoadListener {
	/**
	 * 
	 * @param loading whether the data source is loading
	 * @param dataSource source of the data
	 */
	void loadingChanged(boolean loading, DataSource dataSource);
}
