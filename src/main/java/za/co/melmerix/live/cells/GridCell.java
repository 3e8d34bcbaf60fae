/*
 * Fills a row's TextViews with the items in order; the columns are collected depth-first over the
 * view tree, again on every bind.
 */
package za.co.melmerix.live.cells;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of columns: item i goes into the i-th TextView of the row layout, counted in layout order.
 * Text such as the output of Html.fromHtml keeps its styling; other items are shown with
 * String.valueOf, null as empty text.
 */
public class GridCell extends Cell {

	public Object[] items;

	public GridCell(int layout, Object... items) {
		super(layout);
		this.items = items;
	}

	@Override
	public void bind(View v) {
		ArrayList<TextView> columns = new ArrayList<TextView>();
		findColumns(v, columns);
		// Stops at the shorter of the two: items ("A", 3, null) on two columns give "A" and "3",
		// and any spare columns keep their old text.
		for (int i = 0; i < items.length && i < columns.size(); i++) {
			Object item = items[i];
			columns.get(i).setText(item instanceof CharSequence ? (CharSequence) item : item == null ? "" : String.valueOf(item));
		}
	}

	private static void findColumns(View v, ArrayList<TextView> columns) {
		// Any TextView subclass, such as a Button, counts as a column; a TextView is not a
		// ViewGroup, so nothing inside it is searched.
		if (v instanceof TextView)
			columns.add((TextView) v);
		else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				findColumns(group.getChildAt(i), columns);
		}
	}
}
