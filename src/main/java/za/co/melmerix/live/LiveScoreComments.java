/*
 * Shows a match's live commentary as a list. When the view is created it picks a row layout by
 * sport, attaches the list to a shared data source and shows a loading state. Each update replaces
 * the data source contents with the entries of the received JSON array, sets the feedback view to
 * empty or hidden, and then notifies the adapter. bindView fills each row: for cricket it splits a
 * leading title off the text, and for other sports it shows a minutes value instead.
 */
package za.co.melmerix.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.widgets.AdapterViewBinder;
import com.miritix.widgets.DataSourceAdapter;
import com.miritix.widgets.ListDataSource;
import com.miritix.widgets.ResourceAdapterViewProxy;
import com.sport24.livescoring.R;

import za.co.melmerix.live.connection.JsonEl;
import za.co.melmerix.services.SportType;

@Layout(name="livescore_comments")
public class LiveScoreComments extends LiveFrag implements AdapterViewBinder<JsonEl> {

	@InjectView(name="asyncFeedback")
	AsyncFeedbackView feedback;
	
	@InjectView
	ListView list;
	
	ListDataSource<JsonEl> dataSource = new ListDataSource<JsonEl>();

	@Override
	public String getTitle() {
		return "Commentary";
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		int layoutRes = R.layout.livescore_comment_item;
		// Cricket rows use a layout that has a title view, and other sports use one with a time
		// view, which matches what bindView writes to each.
		if (getArgs().match().getSportType() == SportType.Cricket)
			layoutRes = R.layout.livescore_comment_item_cricket;
		list.setAdapter(new DataSourceAdapter(dataSource,new ResourceAdapterViewProxy(getActivity(),layoutRes, this)));
		feedback.setState(AsyncFeedbackView.FeedbackState.Loading);
	}

	@Override
	public void onUpdate(JsonEl comments) {
		App.log().debug(this,"updating comments : " + comments.size());
		// The contents are replaced rather than appended, so after each update the list holds
		// exactly the latest feed.
		dataSource.data().clear();
		for (int i = 0; i < comments.size(); i++) {
			dataSource.data().add(comments.get(i));
		}
		if (dataSource.data().size() == 0)
			feedback.setState(AsyncFeedbackView.FeedbackState.Empty,"No Commentary Currently Available");
		else
			feedback.setState(AsyncFeedbackView.FeedbackState.Hidden);
		dataSource.fireChanged();
	}

	@Override
	public void bindView(int index, View view, JsonEl item) {
		String text = item.prop("text");
		
		String title = "";
		if (getArgs().match().getSportType() == SportType.Cricket) {
			// For example, "Over 12.3 - Smith to Jones, four" gives the title "Over 12.3" and the
			// text "Smith to Jones, four", because inx + 3 skips the three-character separator.
			// With no separator, title stays empty and the title view is hidden below.
			int inx = text.indexOf(" - ");
			if (inx > -1) {
				title = text.substring(0,inx);
				text = text.substring(inx + 3);
			}
		}
		
		// Removes a newline at the very start of the text and one at its end.
		text = text.replaceAll("(^\n)|(\\n$)", "");

		ViewBinder vb = new ViewBinder(view).text(R.id.text,text);
		if (getArgs().match().getSportType() != SportType.Cricket) {
			// Spaces are stripped from the minutes value, so "45 + 2" becomes "45+2".
			vb.text(R.id.time, item.prop("minutes").replaceAll(" ", ""));
		}
		else {
			if (StringUtils.isNotEmpty(title))
				vb.text(R.id.title, title).visibility(R.id.title, true);
			else
				vb.visibility(R.id.title, false);
		}
	}
	
	public static class Builder extends LiveBuilder<LiveScoreComments> {
		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}
	}
	
}
