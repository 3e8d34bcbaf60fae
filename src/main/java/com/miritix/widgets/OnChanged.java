package com.miritix.widgets;

/**
 * Callback that receives the object that changed.
 */
public interface OnChanged<T> {
	/**
	 * 
	 * @param sender the data source
	 */
	void onChanged(T sender);
}
