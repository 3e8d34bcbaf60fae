/*
 * Checks WeatherService both through the seven day tab and directly. The configured forecast day
 * count limits both the temperature rows and the marine rows. The one day forecast is fetched once
 * per city and cached. When the device is offline, the cached city is still answered, while an
 * uncached seven day request fails with OfflineError.
 */
package com.evsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.lanviro.nigeria.AppRun;
import com.miritix.Callback;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.errors.OfflineError;
import com.miritix.ui.FragmentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wsmobile.weather24.Weather;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

	@Test
	public void forecastDaysLimitsTheForecastAndMarineRows() {
		AppRun.start();
		App.prefs().set("com.evsalin.WeatherService.CITY", "Lagos");
		WeatherConfig config = App.instance().getService(WeatherConfig.class);
		// Sets three days, different from the 5 that the finally block restores, so that the limit
		// is visible.
		config.setForecastDays(3);
		try {
			// Opens the seven day tab alone in its own activity, then builds that activity from
			// the started intent.
			new FragmentViewActivity.Builder().setFragmentClass(WeatherTabs.SevenDayFrag.class).start(RuntimeEnvironment.getApplication());
			FragmentActivity a = Robolectric.buildActivity(FragmentViewActivity.class,
					Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
			ListView list = ((WeatherTabs.WeatherTab) a.getSupportFragmentManager().getFragments().get(0)).list;
			// The marine rows follow the forecast rows, so the heading appearing means the list is
			// filled.
			AppRun.waitFor(() -> AppRun.rows(list).contains("MARINE CONDITIONS"));
			List<String> rows = AppRun.rows(list);
			// With 3 forecast days, exactly 3 rows must look like "24-31℃" and exactly 3 must
			// contain "m, swell".
			assertEquals(rows.toString(), 3, count(rows, "\\d+-\\d+\u2103"));
			assertEquals(rows.toString(), 3, count(rows, ".*m, swell .*"));
		} finally {
			config.setForecastDays(5);
			App.prefs().set("com.evsalin.WeatherService.CITY", "");
		}
	}

	@Test
	public void cachesPerCityAndAnswersFromTheCacheWhenOffline() {
		// Only makes sure the server is running; no activity is started.
		AppRun.server();
		Cache.clearMemCache();
		// A synchronized list, so the test can read it while callbacks append to it.
		List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
		Callback<Weather> cb = new Callback<Weather>() {
			@Override public void onResult(Weather w) { got.add(w.getWeatherCity()); }
			@Override public void onError(Throwable t) { got.add(t); }
		};
		int before = AppRun.server().requests().size();
		// Lagos is asked for twice; the second answer must come from the cache, as the request
		// check below shows.
		for (String city : new String[] { "Lagos", "Kano", "Lagos" }) {
			int n = got.size();
			WeatherService.today(city, cb);
			// Waits for both the callback and the cache entry, so the next call finds the cached
			// value.
			AppRun.waitFor(() -> got.size() > n && Cache.get(Cache.key("weather", city), Weather.class) != null);
		}
		assertEquals(List.of("Lagos", "Kano", "Lagos"), got);
		// Only weather requests are counted, and Lagos appears once although it was asked for
		// twice.
		assertEquals(List.of("GET /Weather/oneday/Lagos", "GET /Weather/oneday/Kano"),
				AppRun.server().requests().subList(before, AppRun.server().requests().size()).stream()
						.filter(r -> r.contains("/Weather/")).collect(java.util.stream.Collectors.toList()));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the app sees itself as offline.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		try {
			got.clear();
			// Kano's one day forecast is cached from above, while its seven day forecast was never
			// fetched.
			WeatherService.today("Kano", cb);
			WeatherService.sevenDay("Kano", cb);
			// Results are read without waiting, so both callbacks must have run inside the calls
			// themselves.
			assertEquals("Kano", got.get(0));
			assertTrue(got.toString(), got.get(1) instanceof OfflineError);
		} finally {
			// Puts the saved network back so later tests run online.
			Shadows.shadowOf(cm).setActiveNetworkInfo(online);
		}
	}

	/**
	 * Counts the rows that match the whole regex, not just a part of it.
	 */
	private static int count(List<String> rows, String regex) {
		int n = 0;
		for (String r : rows)
			if (r.matches(regex))
				n++;
		return n;
	}
}
