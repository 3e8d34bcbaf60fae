/*
 * Shows each item of its data source as a child view of a given ViewGroup rather than through a
 * list view. Every change event empties the group and creates and binds one view per item, in data
 * order, through the adapter's createView and bindView. Clicks are mapped back to items by the
 * child's position in the group.
 */
package com.miritix.widgets;

import android.view.View;
import android.view.ViewGroup;

public class LayoutAdapter<T> extends DataSourceAdapter<T> implements View.OnClickListener {
	public static interface OnItemClick{
		void onItemClick(LayoutAdapter adapter, int index, View view, Object item);
	}
	
	private boolean itemClickEnabled = true;

	private ViewGroup layout;
	
	private OnItemClick itemClickListener;
	
	public LayoutAdapter(ViewGroup layout) {
		super(layout.getContext());
		
		this.layout = layout;
	}
	
	public LayoutAdapter(ViewGroup layout, int layoutRes) {
		super(layout.getContext(), layoutRes);
		
		this.layout = layout;
	}

	

	@Override
	public void onChanged(DataSource<T> sender) {
		super.onChanged(sender);
		layout.removeAllViews();
		for (int i=0; i< getDataSource().size(); i++){
			View v = createView(i, getDataSource().get(i));
			bindView(i, v, getDataSource().get(i));
			// The listener is attached only while views are built, so changing itemClickEnabled
			// affects views built after the next change; onClick also checks the flag.
			if (this.itemClickEnabled){
				v.setOnClickListener(this);	
			}
			layout.addView(v);
		}
	}

	public boolean isItemClickEnabled() {
		return itemClickEnabled;
	}

	public void setItemClickEnabled(boolean itemClickEnabled) {
		this.itemClickEnabled = itemClickEnabled;
	}

	@Override
	public void onClick(View v) {
		if (getItemClickListener()!=null  && itemClickEnabled){
			int inx = layout.indexOfChild(v);
			if (inx> -1 && inx< getDataSource().size()){
				getItemClickListener().onItemClick(this, inx, v, getDataSource().get(inx));	
			}
			
		}
	}

	public OnItemClick getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(OnItemClick itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	
}
