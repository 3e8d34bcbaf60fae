/*
 * A pinned-section list whose rows are Cell objects. beginUpdate hands out a CellBuilder, and that
 * builder's commit stores its header layouts in the adapter and passes the cell list to update.
 * The adapter gives each distinct layout its own view type, numbered in order of first appearance,
 * and pins a row when its layout is among the headers. Because the list reads the view type count
 * when an adapter is set, update installs a fresh adapter when the set of layouts changes and
 * otherwise only notifies the current one.
 */
package za.co.melmerix.live.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miritix.DebugUtils;
import com.miritix.app.App;
import com.sport24.livescoring.R;

import java.util.ArrayList;
import java.util.List;

import za.co.melmerix.PinnedSectionListView;

public class CellListView extends PinnedSectionListView {
	
	/**
	 * Replaced by update when the layouts change, so CellBuilder.commit always reaches whichever
	 * adapter is current through this field.
	 */
	CellAdapter adapter;
	
	public CellListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// If creating or setting the adapter throws, the exception is only printed and adapter
		// stays null.
		try{
			adapter = new CellAdapter(context);
			setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public CellListView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 try{
			 adapter = new CellAdapter(context);
			 setAdapter(adapter);
		 }catch (Exception e) {
			 e.printStackTrace();
		}
    }

	
	public CellBuilder beginUpdate() {
		return new CellBuilder(this);
	}

	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}

	public class CellAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

        /**
         * Distinct layouts of the current cells, where a layout's index is its view type. The
         * adapter built in the constructor starts with this list empty.
         */
        ArrayList<Integer> viewTypes = new ArrayList<Integer>();
		List<Integer> headers = new ArrayList<Integer>();
        ArrayList<Cell> cells = new ArrayList<Cell>();
		private LayoutInflater inflator;

		public CellAdapter(Context context) {
			this.inflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {return cells.size();}
		@Override
		public Object getItem(int position) {return cells.get(position);}
		@Override
		public long getItemId(int position) {return position;}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
            Cell item = cells.get(position);
			// A recycled view comes from a row of the same view type, and so from the same layout,
			// which lets bind reuse it.
			if (v == null) {
                try{
                    v = inflator.inflate(item.layout, parent, false);
                }catch(Exception e){
                    App.log().warn(this,"failed to inflate view: %s - %s",DebugUtils.constName(item.layout, R.layout.class),item.getClass().getName());
					// A blank view stands in for a row that fails to inflate, so the list still
					// renders.
					return new View(getContext());
                }

			}
            item.bind(v);
			return v;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Maps the view type back to its layout. Out-of-range types, such as -1, are never
			// pinned.
			return viewType>=0 && viewType<viewTypes.size()?headers.contains(viewTypes.get(viewType)):false;
		}

		@Override
		public int getViewTypeCount() {return Math.max(viewTypes.size(),2);}

		/**
		 * Keeps first-appearance order, so layouts A, B, A, C give [A, B, C].
		 */
		private ArrayList<Integer> uniqueLayouts(ArrayList<Cell> cells) {
			ArrayList<Integer> layouts = new ArrayList<Integer>();
			for(int i=0; i<cells.size(); i++) {
				int l = cells.get(i).layout;
				if(!layouts.contains(l))
					layouts.add(l);
			}
			return layouts;
		}


		@Override
		public int getItemViewType(int position) { return position>-1 && position<cells.size()?viewTypes.indexOf(Integer.valueOf(cells.get(position).layout)):-1;}

		CellAdapter addHeader(int... layouts) {
			for (int i=0;i<layouts.length;i++)
				headers.add(Integer.valueOf(layouts[i]));
			return this;
		}

		public void update(ArrayList<Cell> cells){
			// Set before the check so that the notify path shows the new cells.
			this.cells = cells;
			final ArrayList<Integer> newLayouts = uniqueLayouts(cells);
			// a different number of view types, or a layout that has no view type yet, requires a new adapter
			if(getViewTypeCount() != Math.max(newLayouts.size(),2) || !viewTypes.containsAll(newLayouts)) {
				// This assigns the enclosing view's adapter field. The new adapter receives the
				// new layouts, this adapter's headers list and the same cells.
				adapter = new CellAdapter(getContext());
				adapter.viewTypes = newLayouts;
                adapter.headers = this.headers;
				adapter.cells = cells;
				setAdapter(adapter);
			}else notifyDataSetChanged();
		}

	}
}
