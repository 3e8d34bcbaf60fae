/*
 * Weather screen built as a two-page pager: a today page and a multi-day page, plus a city picker
 * dialog. The Change Location and Refresh menu items appear only once a city is saved. The
 * city-change event drives all updates: picking a city or pressing Refresh fires it, the host
 * rebuilds its menu, and each page's bindUi fetches through WeatherService. The page's onResult
 * then turns the Weather into list sections and hands them to the page's SectionAdapter. When no
 * city is saved, the picker opens automatically and each page shows an empty state until one is
 * chosen.
 */
package com.evsalin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.Callback;
import com.miritix.EventBus;
import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.ListFilter;
import com.miritix.ui.TabPageIndicator;
import com.miritix.ui.TabbedViewPager;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.HeaderUnderline;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.sections.StaticText;
import com.miritix.widgets.DataSourceAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import wsmobile.weather24.Weather;
import wsmobile.weather24.WeatherForecast;
import wsmobile.weather24.WeatherMarine;

@Layout(name = "weather_tabs")
public class WeatherTabs extends TabbedViewPager implements TabPageIndicator.TabIndicatorCustomiser {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Rebuilds the options menu on every city change, so the menu items become visible after
		// the first city is picked.
		App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
			@Override
			public void onEvent(String evt, String city) {
				getActivity().supportInvalidateOptionsMenu();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		MenuItem item = menu.add("Change Location");
		MenuItemCompat.setShowAsAction(item, 
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		// Hidden until a city is saved; before then the picker opens by itself from
		// afterViewCreated.
		item.setVisible(WeatherService.hasCity());
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Opens the picker as a child dialog; choosing an entry calls setCity, which fires
				// the change event.
				new CityPickerTab().show(getChildFragmentManager(), "weather_city_picker");
				
				return true;
			}
		});
		
		item = menu.add("Refresh");
		item.setIcon(R.drawable.ic_action_navigation_refresh);
		MenuItemCompat.setShowAsAction(item, 
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item.setVisible(WeatherService.hasCity());
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Drops both cached results first, then re-fires the change event with the
				// unchanged city. Every listener (cells and pages) then refetches from the network
				// instead of the cache.
				WeatherService.clearCache();
				App.events().trigger(WeatherService.EVENT_WEATHER_CITY_CHANGE, WeatherService.getCity());
				return true;
			}
		});
	}
	
	private WeatherTabAdapter adapter;
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		adapter = new WeatherTabAdapter(getChildFragmentManager());
		((TabPageIndicator)indicator).setTabCustomiser(this);
		setAdapter(adapter);
		
		// First visit without a saved city: the picker opens at once.
		if(!WeatherService.hasCity()){
			new CityPickerTab().show(getChildFragmentManager(), "weather_city_picker");
		}
	}

	@Override
	public TabPageIndicator.TabViewIndicator getIndicator(int pos) {
		TabPageIndicator.TextTabViewIndicator v = new TabPageIndicator.TextTabViewIndicator((TabPageIndicator) indicator);
		v.setTextColor(App.colorStateList(R.color.weather_tabs_text_selector));
		return v;
	}
	
	private final class WeatherTabAdapter extends FragmentStatePagerAdapter {
		private WeatherTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			if(position == 0){
				return new TodayFrag.Builder().build();
			}
			return new SevenDayFrag.Builder().build();
		}

		@Override
		public int getCount() {
			// Fixed at two pages, matching getItem and getPageTitle.
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			App.log().debug(this, "getTitlte: %s", position);
			// Position 1 reads "FIVE DAY", although SevenDayFrag shows as many days as
			// WeatherConfig allows.
			return position == 0 ? "TODAY" : "FIVE DAY";
		}
	}


	@Layout(name = "weather_tab")
	public static class WeatherTab extends AsyncFeedbackFragment {
		

		@InjectView protected ListView list;
		protected SectionAdapter adapter;
		
		@Override
		public void afterViewCreated(View v) {
			super.afterViewCreated(v);
			
			adapter = new SectionAdapter(getActivity());
			adapter.registerAllLayouts();
			list.setAdapter(adapter);
			
			App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
				@Override
				public void onEvent(String evt, String city) {
					App.log().debug(WeatherTab.this, "on weather city change %s %s", city, WeatherService.hasCity());
					bindUi();
				}
			});
			
			if(WeatherService.hasCity()){
				bindUi();
			} else {
				setState(AsyncFeedbackView.FeedbackState.Empty, "Select a city");
			}
		}

		/**
		 * No-op here; subclasses start their fetch in it and receive the result in onResult.
		 */
		protected void bindUi() {}

		@Override
		public boolean showFeedbackAsOverlay() {
			// False before afterViewCreated creates the adapter, and while the list is empty.
			return adapter != null && adapter.size() > 0;
		}
	}
	
	/**
	 * Today page: fetches today's weather and lists the current conditions, plus the first marine
	 * entry when one exists.
	 */
	public static class TodayFrag extends WeatherTab implements Callback<Weather> {
		
		public static class Builder extends Fragment.Builder<TodayFrag> {
			public Builder() {
				super();
			}
			public Builder(Bundle args) {
				super(args);
			}
		}
		
		@Override
		protected void bindUi() {
			// Shows the loading state; onResults in onResult ends it. An error reply goes to the
			// Callback error handling this class inherits.
			setState(AsyncFeedbackView.FeedbackState.Loading, "refreshing...");
			WeatherService.today(WeatherService.getCity(), this);
		}

		@Override
		public void onResult(Weather weather) {
			WeatherForecast wf = weather.getForecastList().get(0);
			
			ArrayList<Section> sections = new ArrayList<Section>();
			String chanceOfRain = "No chance of rain";
			// An empty value or "0" (spaces trimmed) reads as no chance; for example, "40" gives
			// "40% chance of rain".
			if(StringUtils.isNotEmpty(wf.getPrecipProb()) && !wf.getPrecipProb().trim().equals("0")){
				chanceOfRain = String.format("%s%% chance of rain", wf.getPrecipProb());
			}
			
			sections.addAll(Arrays.asList( 
				new WeatherHeaderCell(weather), 
				new StaticText(R.layout.cell_text_large, chanceOfRain), 
				new HeaderUnderline("WEATHER CONDITIONS")
					.setColor(App.color(R.color.weatherHeaderColor)), 
				new StaticText(R.layout.cell_text_large, wf.getDescription()), 
				new TwoColSection("Wind Speed:", wf.getWindSpeed()+"km/h"), 
				new TwoColSection("Wind Direction:", WeatherUtils.getLongWindDirection(wf.getWindDir())), 
				new TwoColSection("Humidity:", wf.getHumidity()+"%"), 
				new TwoColSection("Dew Point:", wf.getDewPoint()+"\u2103"), 
				new TwoColSection("Comfort Level:", wf.getComfort()+"\u2103"), 
				new TwoColSection("Moon Phase:", weather.getMoonPhase()), 
				new TwoColSection("Moon Rise:", weather.getMoonrise()), 
				new TwoColSection("Moon Set:", weather.getMoonset()), 
				new TwoColSection("Sun Rise", weather.getSunrise()), 
				new TwoColSection("Sun set:", weather.getSunset()), 
				new StaticText(R.layout.cell_text_large, "")
			));
			
			// The marine block is added only when the reply has marine data.
			if(weather.getMarineList().size() > 0){
				WeatherMarine wm = weather.getMarineList().get(0);
				sections.addAll(Arrays.asList(
					new HeaderUnderline("MARINE CONDITIONS")
						.setColor(App.color(R.color.weatherHeaderColor)), 
					new TwoColSection("Wave Height:", wm.getWaveHeight()+"m"), 
					new TwoColSection("Swell Direction:", wm.getSwellDirection()), 
					new TwoColSection("Swell Period:", wm.getSwellPeriod()+"s"), 
					new TwoColSection("Sea Temp:", wm.getSeaTemp()+"\u2103"), 
					new TwoColSection("Wind Direction:", WeatherUtils.getLongWindDirection(wm.getWindDirection())), 
					new TwoColSection("Wind Speed:", wm.getWindSpeed()+"km/h"), 
					new TwoColSection("Wind Description:", wm.getWindDescription())
				));
			}
			
			// Replaces the whole list with the new sections, so a refresh never leaves old rows.
			adapter.getDataSource().update(sections);
			
			onResults();
		}
	}

	/**
	 * Multi-day page: lists one forecast row per day and marine rows, each capped by the injected
	 * WeatherConfig.
	 */
	public static class SevenDayFrag extends WeatherTab implements Callback<Weather> {
		
		@InjectService
		WeatherConfig config;
		
		public static class Builder extends Fragment.Builder<SevenDayFrag> {
			public Builder() {
				super();
			}
			public Builder(Bundle args) {
				super(args);
			}
		}
		@Override
		protected void bindUi() {
			setState(AsyncFeedbackView.FeedbackState.Loading, "refreshing...");
			WeatherService.sevenDay(WeatherService.getCity(), this);
		}

		@Override
		public void onResult(Weather weather) {
			WeatherForecast wf = weather.getForecastList().get(0);
			
			ArrayList<Section> sections = new ArrayList<Section>();
			
			sections.add(new StaticText(R.layout.cell_text_large, weather.getWeatherCity()));
			
			sections.add(new HeaderUnderline("WEATHER CONDITIONS")
					.setColor(App.color(R.color.weatherHeaderColor)));
			
			// Shows at most forecastDays entries. With 7 forecasts and the default 5, n is 5,
			// giving 5 rows and 4 divider Lines, because no Line follows the last row.
			for(int i = 0, n = Math.min(weather.getForecastList().size(),config.getForecastDays()); i < n; i++){
				sections.add(new ForecastItem(weather.getForecastList().get(i)));
				if(i != n-1){
					sections.add(new Line());
				}
			}
			
			if(weather.getMarineList().size() > 0){
				sections.add(new HeaderUnderline("MARINE CONDITIONS")
						.setColor(App.color(R.color.weatherHeaderColor)));
				
				// Same cap and divider rule as the forecast loop, applied to the marine list.
				for(int i = 0, n = Math.min(weather.getMarineList().size(),config.getForecastDays()); i < n; i++){
					sections.add(new MarineItem(weather.getMarineList().get(i)));
					if(i != n-1){
						sections.add(new Line());
					}
				}
			}
			
			adapter.getDataSource().update(sections);
			
			onResults();
		}
	}
	
	/**
	 * Row with a label and a value, used for each condition on the today page.
	 */
	public static class TwoColSection extends SimpleSection {

		private String text, value;

		public TwoColSection(String text, String value) {
			super(R.layout.weather_tab_two_col_row, -1);
			this.text = text;
			this.value = value;
		}
		
		@Override
		public void bindView(int position, View v) {
			new ViewBinder(v)
				.text(R.id.text, text)
				.text(R.id.value, value)
			;
		}
	}

	/**
	 * Top section of the today page: icon, city, temperature range from the first forecast, and
	 * the date the data was fetched.
	 */
	public static class WeatherHeaderCell extends SimpleSection {

		private Weather weather;

		public WeatherHeaderCell(Weather weather) {
			super(R.layout.weather_header, -1);
			this.weather = weather;
		}
		
		@Override
		public void bindView(int position, View v) {
			WeatherForecast wf = weather.getForecastList().get(0);
			new ViewBinder(v)
				.visibility(R.id.icon, true)
				.visibility(R.id.infoCt, true)
				.visibility(R.id.progress, false)
				.visibility(R.id.text, false)
				.image(R.id.icon, WeatherUtils.getWeatherIcon(wf.getIconNumber()))
				.text(R.id.city, weather.getWeatherCity())
				.text(R.id.temp, String.format("%s-%s%s", wf.getLowTemp(), wf.getHighTemp(), "\u2103"))
				.text(R.id.date, new SimpleDateFormat("EEE d MMM yyyy").format(weather.getLastUpdated()))
			;
		}
	}

	@Layout(name = "weather_city_picker")
	public static class CityPickerTab extends AsyncFeedbackFragment {
		

		@InjectView ListView list;
		@InjectView ListFilter filter;

		private DataSourceAdapter<String> adapter;
		
		@Override
		public void afterViewCreated(View v) {
			super.afterViewCreated(v);
			// Connects the filter field to the list, so typing narrows the entries shown.
			filter.setListView(list);
			
			adapter = new DataSourceAdapter<String>(list.getContext(), R.layout.li_text) {
				@Override
				public void bindView(int index, View v, String text) {
					((TextView)v).setText(text);
				}
			};

			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Reads the entry through the parent at the tapped position, so it matches the
					// row the user sees even after filtering.
					String item = parent.getItemAtPosition(position).toString();
					WeatherService.setCity(item);
					// Dismisses without requiring saved state, since the tap can arrive after the
					// host has saved its state.
					CityPickerTab.this.dismissAllowingStateLoss();
				}
			});
			
			// The city list comes from resources with no network call, so feedback ends straight
			// after loading it.
			adapter.getDataSource().update(WeatherService.getCities());
			
			onResults();
		}

		@Override
		public boolean showFeedbackAsOverlay() {
			return adapter != null && adapter.size() > 0;
		}
		
		public static class Builder extends Fragment.Builder<CityPickerTab> {
			public Builder() {
				super();
			}
			public Builder(Bundle args) {
				super(args);
			}
		}
	}

	/**
	 * One day of the multi-day page: icon, weekday, temperature range such as "12-20℃", and
	 * description.
	 */
	public static class ForecastItem extends SimpleSection {

		private WeatherForecast forecast;

		public ForecastItem(WeatherForecast wf) {
			super(R.layout.weather_forecast_item, -1);
			this.forecast = wf;
		}
		
		@Override
		public void bindView(int position, View v) {
			new ViewBinder(v)
				.image(R.id.icon, WeatherUtils.getWeatherIcon(forecast.getIconNumber()))
				.text(R.id.weekday, forecast.getWeekDay())
				.text(R.id.temp, String.format("%s-%s%s", forecast.getLowTemp(), forecast.getHighTemp(), "\u2103"))
				.text(R.id.desc, forecast.getDescription())
			;
		}
	}

	/**
	 * One marine entry: for example, wave 1.5, swell "SW" and period 10 give "1.5m, swell SW 10s",
	 * with wind description and sea temperature.
	 */
	public static class MarineItem extends SimpleSection {

		private WeatherMarine marine;

		public MarineItem(WeatherMarine marine) {
			super(R.layout.weather_marine_item, -1);
			this.marine = marine;
		}
		
		@Override
		public void bindView(int position, View v) {
			new ViewBinder(v)
				.text(R.id.text, String.format("%sm, swell %s %ss", marine.getWaveHeight(), marine.getSwellDirection(), marine.getSwellPeriod()))
				.text(R.id.desc, marine.getWindDescription())
				.text(R.id.temp, marine.getSeaTemp()+"\u2103")
			;
		}
	}

	/**
	 * Divider row placed between forecast or marine rows; it has no data, so bindView does
	 * nothing.
	 */
	public static class Line extends SimpleSection {

		public Line() {
			this(R.layout.cell_divider);
		}
		public Line(int layoutId) {
			super(layoutId, -1);
		}
		
		@Override
		public void bindView(int position, View v) {
		}
	}
	
}
