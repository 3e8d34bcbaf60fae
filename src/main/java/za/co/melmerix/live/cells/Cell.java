package za.co.melmerix.live.cells;

import android.view.View;

public abstract class Cell {

	/**
	 * Layout resource to inflate; the adapter also groups rows into view types by this id.
	 */
	public int layout;

	public Cell(int layout) {
		this.layout = layout;
	}

	/***
	 * Implement this method populate the cells view from any cached or generated values
	 * @param v
	 */
	public abstract void bind(View v);

}
