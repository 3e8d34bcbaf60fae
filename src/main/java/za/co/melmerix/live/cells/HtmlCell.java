/*
 * A row that shows a Spanned text, set on the view itself when it is a TextView and otherwise on
 * its child with id text.
 */
package za.co.melmerix.live.cells;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.miritix.DebugUtils;
import com.miritix.app.App;
import com.sport24.livescoring.R;

public class HtmlCell extends Cell {

	public Spanned text;

	public HtmlCell(int layout) {
		super(layout);
	}

	public HtmlCell(int layout, Spanned text) {
		super(layout);
		this.text = text;
	}

	@Override public void bind(View v) {
		try {
		// Gives a view that has no layout params full width and wrapped height, and records layout
		// as its view type.
		if(v.getLayoutParams() == null){
			v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,layout));
		}
		if(v instanceof TextView)
			((TextView)v).setText(text);
		else 
			((TextView)v.findViewById(R.id.text)).setText(text);
		}catch(Exception e){
			App.log().warn(this,"failed to bind text %s to layout %s - %s",text, DebugUtils.constName(layout, R.layout.class),e.getMessage());
		}
	}
}
