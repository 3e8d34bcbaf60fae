/*
 * Drives the weather feature end to end through the UI. With no city set, the sidebar weather cell
 * opens the tabs and a city picker. Picking, refreshing and changing the city must then show up in
 * the today tab, the five day tab and the sidebar cell. Expected values come from the server's own
 * weather data, so the test holds for whatever that data contains.
 */
package com.evsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.ListFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {

	@Test
	public void sidebarCellOpensTheTabsWherePickingRefreshingAndChangingTheCityFillsThem() {
		// An empty city makes the cell show its prompt and makes the tabs open the picker.
		App.prefs().set("com.evsalin.WeatherService.CITY", "");
		// Drops forecasts that earlier tests left in memory, which would otherwise fill the tabs
		// without any request.
		Cache.clearMemCache();
		MainActivity a = AppRun.start();
		ListView side = a.getSidebar().getList();
		assertEquals(Arrays.asList("set your weather location"), cell(side));

		// Builds the cell view as the adapter would and clicks it; the click starts a
		// FragmentViewActivity, which the next line builds from the recorded intent.
		side.getAdapter().getView(cellAt(side), null, side).performClick();
		Activity w = Robolectric.buildActivity(FragmentViewActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().visible().get();
		// Runs the posted work so the picker dialog is showing before it is read.
		AppRun.idle();
		// no city: the picker opens; the filter narrows the cities as one types
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		((ListFilter) ShadowDialog.getLatestDialog().findViewById(R.id.filter)).setSearchText("la");
		// Filtering runs asynchronously, so the count is polled; Calabar, Lagos and Yola each
		// contain "la" anywhere in the name, not only at the start.
		AppRun.waitFor(() -> cities.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Calabar", "Lagos", "Yola"), AppRun.rows(cities));
		// Position 1 of the filtered list is Lagos.
		Shadows.shadowOf(cities).performItemClick(1);

		// The activity's first fragment is the tab host, and each tab's list lives in one of its
		// child fragments.
		WeatherTabs tabs = (WeatherTabs) ((FragmentActivity) w).getSupportFragmentManager().getFragments().get(0);
		ListView today = tab(tabs, WeatherTabs.TodayFrag.class), five = tab(tabs, WeatherTabs.SevenDayFrag.class);
		// The two tabs and the sidebar cell update separately, so all three are awaited before
		// anything is compared.
		AppRun.waitFor(() -> AppRun.rows(today).contains("Lagos") && AppRun.rows(five).contains("Lagos") && cell(side).contains("Lagos"));
		JsonNode lagos = AppRun.server().data().doc("weather").get("Lagos");
		// The today tab must show day 0's low-high range, the day's rain chance, the marine
		// heading and the first wave height; on failure the message prints all the rows.
		assertTrue(AppRun.rows(today).toString(), AppRun.rows(today).containsAll(Arrays.asList(temps(lagos, 1).get(0),
				lagos.at("/days/0/precipProb").asText() + "% chance of rain", "MARINE CONDITIONS", lagos.at("/marine/0/waveHeight").asText() + "m")));
		// the five day tab: forecastDays (5) of the seven days, then the marine rows
		assertEquals(temps(lagos, 5), temps(AppRun.rows(five)));
		assertTrue(AppRun.rows(five).contains("MARINE CONDITIONS"));
		// The cell shows the city, today's range and the weekday that today() formats.
		assertEquals(Arrays.asList("Lagos", temps(lagos, 1).get(0), today()), cell(side));

		// Counts earlier requests so that only the ones after the Refresh tap are checked.
		int before = AppRun.server().requests().size();
		AppRun.withText(w.getWindow().getDecorView(), "Refresh").performClick();
		List<String> refreshed = Arrays.asList("GET /Weather/oneday/Lagos", "GET /Weather/sevenday/Lagos");
		// Both forecasts must be fetched again, in any order, and other requests in between are
		// allowed.
		assertTrue(AppRun.waitFor(() -> AppRun.server().requests().subList(before, AppRun.server().requests().size())
				.containsAll(refreshed)));

		AppRun.withText(w.getWindow().getDecorView(), "Change Location").performClick();
		AppRun.idle();
		ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Kano is picked by its position in the unfiltered list.
		Shadows.shadowOf(again).performItemClick(AppRun.rows(again).indexOf("Kano"));
		AppRun.waitFor(() -> AppRun.rows(today).contains("Kano") && AppRun.rows(five).contains("Kano") && cell(side).contains("Kano"));
		JsonNode kano = AppRun.server().data().doc("weather").get("Kano");
		assertEquals(temps(kano, 5), temps(AppRun.rows(five)));
		// Kano's today tab has no marine section, unlike Lagos's.
		assertFalse(AppRun.rows(today).contains("MARINE CONDITIONS"));
		assertEquals(temps(kano, 1).get(0), cell(side).get(1));
		App.prefs().set("com.evsalin.WeatherService.CITY", "");
	}

	/**
	 * Gives the full English weekday name, such as Monday, for the day the test runs.
	 */
	private static String today() {
		return new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(new java.util.Date());
	}

	/**
	 * Returns the index of the first WeatherCell row in the sidebar adapter, or -1 when there is
	 * none.
	 */
	private static int cellAt(ListView side) {
		for (int i = 0; i < side.getAdapter().getCount(); i++)
			if (side.getAdapter().getItem(i) instanceof WeatherCell)
				return i;
		return -1;
	}

	/**
	 * Builds the view fresh from the adapter, so it shows the current state rather than a recycled
	 * row.
	 */
	private static List<String> cell(ListView side) {
		return AppRun.texts(side.getAdapter().getView(cellAt(side), null, side));
	}

	/**
	 * Returns the list of the first child fragment of that class, or null when no such tab is
	 * added yet.
	 */
	private static ListView tab(WeatherTabs tabs, Class<?> type) {
		for (android.support.v4.app.Fragment f : tabs.getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return ((WeatherTabs.WeatherTab) f).list;
		return null;
	}

	/** "low-high℃" of the city's first n days in the server data. */
	private static List<String> temps(JsonNode city, int n) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			out.add(city.at("/days/" + i + "/lowTemp").asText() + "-" + city.at("/days/" + i + "/highTemp").asText() + "\u2103");
		return out;
	}

	/**
	 * Keeps only rows shaped like "24-31℃", in order; negative or decimal temperatures do not
	 * match \d+.
	 */
	private static List<String> temps(List<String> rows) {
		List<String> out = new ArrayList<String>();
		for (String r : rows)
			if (r.matches("\\d+-\\d+\u2103"))
				out.add(r);
		return out;
	}
}
