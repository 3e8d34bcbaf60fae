/*
 * Tests ListFilter on a DataSourceAdapter of city names inside the weather city picker layout:
 * typing narrows the list after a pause and ignores case, the cancel icon clears the text and
 * brings back every row, and with search on text change off only an explicit search filters.
 */
package com.miritix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.widgets.DataSourceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListFilterTest {

	@Test
	public void narrowsTheListAsOneTypesAndCancelShowsAllAgain() {
		MainActivity a = AppRun.start();
		View v = LayoutInflater.from(a).inflate(R.layout.weather_city_picker, null);
		ListFilter filter = (ListFilter) v.findViewById(R.id.filter);
		ListView list = (ListView) v.findViewById(R.id.list);
		DataSourceAdapter<String> adapter = new DataSourceAdapter<String>(a, R.layout.li_text);
		// Four cities, of which Kano and Kaduna start with ka in any case.
		adapter.getDataSource().update(new String[] { "Port Harcourt", "Kano", "Lagos", "Kaduna" });
		list.setAdapter(adapter);
		filter.setListView(list);

		// the search runs once typing pauses and ignores case
		filter.setSearchText("KA");
		// The wait covers the pause in typing before the filter runs.
		AppRun.waitFor(() -> adapter.getCount() < 4);
		// Matches keep their source order: Kano before Kaduna.
		assertEquals(Arrays.asList("Kano", "Kaduna"), AppRun.rows(list));
		filter.findViewById(R.id.cancelIcon).performClick();
		assertEquals("", filter.getSearchText());
		assertEquals(4, adapter.getCount());
	}

	@Test
	public void typingDoesNotSearchWhenSearchOnTextChangedIsOff() {
		View v = LayoutInflater.from(AppRun.start()).inflate(R.layout.weather_city_picker, null);
		ListFilter filter = (ListFilter) v.findViewById(R.id.filter);
		DataSourceAdapter<String> adapter = new DataSourceAdapter<String>(v.getContext(), R.layout.li_text);
		adapter.getDataSource().update(new String[] { "Kano", "Lagos" });
		filter.setSearchable(adapter);
		filter.setSearchOnTextChanged(false);
		filter.setSearchText("KA");
		// A full second of looper time lets any delayed search run, yet the count stays 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, adapter.getCount());
		filter.search();
		// The explicit search applies KA and leaves a single city.
		assertEquals(1, adapter.getCount());
	}
}
