package za.co.melmerix.live.cells;

import android.text.Html;

import com.miritix.StringUtils;
import com.sport24.livescoring.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A builder for the cells of a {@link CellListView}. Layouts added as headers are
 * handed to the list's adapter on {@link #commit()} so their rows can be pinned.
 */
public class CellBuilder {
	
	ArrayList<Cell> cells = new ArrayList<Cell>();
	private CellListView list;
	
	private int textLayout = R.layout.livematch_cell_text;
	private int headerLayout = R.layout.livematch_cell_header;
	private int gridLayout = R.layout.livematch_cell_grid5;
	private int gridHeader = R.layout.livematch_cell_grid5_header;
	/**
	 * Layouts registered as pinnable; commit() copies them to the adapter, which pins rows of
	 * those layouts.
	 */
	HashSet<Integer> headers = new HashSet<Integer>();

	public CellBuilder(CellListView list){ this.list = list; }
	
	/***
	 * Add a text row
	 * @param text - the text to render
	 */
	public CellBuilder text(String text) {return text(textLayout(), text, null);}
	
	/***
	 * Add a formatted text row
	 * @param text - the text to render
	 * @param format - the message format string passed as first argument to {@link String#format} including the text
	 */
	public CellBuilder text(String text, String format) {return text(textLayout(), text, format);}
	
	/***
	 * Add a text row with a specific layout
	 * @param layout	 - the layout for the row
	 * @param text - the text to render
	 */
	public CellBuilder text(int layout, String text) {return text(layout, text, null);}
	
	public CellBuilder text(int layout, String text, String format) {
		// Rows are added only when StringUtils.isNotEmpty accepts the text. A format gets the text
		// as its only argument, e.g. "%s'" with "12" gives "12'".
		if(StringUtils.isNotEmpty(text)) return cell(new TextCell(layout, format!=null?String.format(format, text):text));
		return this;
	}
	
	public CellBuilder header(int headerLayout, String left){return header(headerLayout, left, null);}
	public CellBuilder header(int headerLayout, String left, String format) {
		// Registered before the text check, so the layout is pinnable even when this call adds no
		// row.
		headers.add(headerLayout);
		return text(headerLayout, left, format);
	}
	public CellBuilder header(String left){return header(left, null);}
	public CellBuilder header(String left, String format) {return  header(headerLayout(), left, format);}

	/***
	 * Add a grid row
	 * @param layout - a non static layout
	 * @param items - the elements for each grid column
	 */
	public CellBuilder grid(int layout, Object ...items){ return cell(new GridCell(layout, items)); }
	
	/***
	 * Add a grid header row
	 * @param layout - a non static layout
	 * @param items - the elements for each grid column
	 */
	public CellBuilder gridHeader(int layout, Object ...items){ headers.add(layout); return grid(layout, items); }
	
	/***
	 * Add a custom cell
	 * @param c - the cell
	 */
	public CellBuilder cell(Cell c){ cells.add(c); return this;}
	
	/***
	 * Add a custom header cell
	 * @param c - the cell
	 */
	public CellBuilder header(Cell c){ headers.add(c.layout); cells.add(c); return this;}
	
	public int size(){return cells.size();}
	
	/**
	 * Returns the builder's own list, not a copy, so later calls still change it.
	 */
	public ArrayList<Cell> build(){return cells;}

	/** @see #headerLayout */
	public int headerLayout() {return headerLayout;}
	/**
	 * Only rows added after this call use the new layout.
	 */
	public CellBuilder headerLayout(int headerLayout) {this.headerLayout = headerLayout; return this;}

	/** @see #textLayout */
	public int textLayout() {return textLayout;}
	/**
	 * Only rows added after this call use the new layout.
	 */
	public CellBuilder textLayout(int textLayout) {this.textLayout = textLayout; return this;}

	/** @see #gridLayout */
	public int gridLayout() {return gridLayout;}
	public CellBuilder gridLayout(int gridLayout) {this.gridLayout = gridLayout; return this;}

	/** @see #gridHeader */
	public int gridHeader() {return gridHeader;}
	public CellBuilder gridHeader(int gridHeader) {this.gridHeader = gridHeader; return this;}

	/**
	 * Headers are set first because update() may replace the adapter and copies headers from the
	 * current one.
	 */
	public void commit() {
		list.adapter.headers = new ArrayList<Integer>(headers);
		list.adapter.update(cells);
	}

	/***
	 * Add an html text row
	 * @param html - the html to display uses {@link Html#fromHtml(String)}
	 **/
	public CellBuilder html(String html) {return html(textLayout(), html, null);}

	/***
	 * Add a formatted html text row
	 * @param html - the html string to display uses {@link Html#fromHtml(String)}
	 * @param format - the message format string passed as first argument to {@link String#format} including the text
	 **/
	public CellBuilder html(String html, String format) { return html(textLayout(), html, format); }

	/***
	 * Add a formatted html text row
	 * @param layout - the non static layout for the row
	 * @param html - the html string to display uses {@link Html#fromHtml(String)}
	 **/
	public CellBuilder html(int layout, String html) { return html(layout, html, null); }

	/***
	 * Add a formatted html text row
	 * @param layout - the non static layout for the row
	 * @param html - the html string to display uses {@link Html#fromHtml(String)}
	 * @param format - the message format string passed as first argument to {@link String#format} including the text
	 **/
	public CellBuilder html(int layout, String html, String format) {
		// Formatting happens before Html.fromHtml, so the format string may carry markup as well.
		if(StringUtils.isNotEmpty(html)) return cell(new HtmlCell(layout, Html.fromHtml(format!=null?String.format(format, html):html)));
		return this;
	}
	
}
