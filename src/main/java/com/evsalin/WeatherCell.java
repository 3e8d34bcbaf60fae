/*
 * Shows today's weather for the saved city as one list section. bindView picks one of three
 * layouts: the stored weather, a progress row while the first today() request runs, or a link for
 * setting a location when no city is saved. A city-change listener registered in the constructor
 * refetches and calls fireChanged, so the section binds again with the new data. SidebarItem
 * reuses the same binding as a sidebar entry and carries the id, type and data fields that Jackson
 * fills in.
 */
package com.evsalin;

import android.os.Bundle;
import android.view.View;

import com.miritix.Callback;
import com.miritix.EventBus;
import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import wsmobile.weather24.Weather;
import wsmobile.weather24.WeatherForecast;

public class WeatherCell extends SimpleSection {

	/**
	 * Last weather received; null until a request succeeds, and bindView picks its layout from it.
	 */
	Weather weather;
	/**
	 * True while a today() request started from bindView is pending, so repeated binds in that
	 * time start no second request; both callbacks reset it.
	 */
	private boolean updating;

	public WeatherCell(){
		this(R.layout.cell_weather);
	}
	public WeatherCell(int layoutId) {
		super(layoutId, -1);
		
		// Listens for the city-change event, which both setCity and the Refresh menu item fire, so
		// a cell that already holds weather still refetches.
		App.events().weak(WeatherService.EVENT_WEATHER_CITY_CHANGE, onWeatherChange);
	}
	
	public WeatherCell(Weather weather) {
		this(R.layout.cell_weather);
		this.weather = weather;
	}

	/**
	 * Ignores the event's city argument and requests the currently saved city; on error the
	 * previous weather stays on screen.
	 */
	EventBus.Listener<String> onWeatherChange = new EventBus.Listener<String>() {
		@Override
		public void onEvent(String evt, String city) {
			App.log().debug(WeatherCell.this, "on weather city change %s %s", city, WeatherService.hasCity());
			WeatherService.today(WeatherService.getCity(), new Callback<Weather>() {
				@Override
				public void onResult(Weather weather) {
					WeatherCell.this.updating = false;
					WeatherCell.this.weather = weather;
					fireChanged();
				}
				
				@Override
				public void onError(Throwable t) {
					WeatherCell.this.updating = false;
				}
			});
		}
	};
	
	@Override
	public void bindView(int position, View v) {
		App.log().debug(this, "bindView %s", weather);
		
		try {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new FragmentViewActivity.Builder().setFragmentClass(WeatherTabs.class)
						.setTitle("Weather").start(v.getContext());
				}
			});
			
			
			
			if(weather != null){
				bindWeather(v);
			} else if(WeatherService.hasCity()){
				if(!updating){
					updating = true;
					WeatherService.today(WeatherService.getCity(), new Callback<Weather>() {
						@Override
						public void onResult(Weather weather) {
							WeatherCell.this.updating = false;
							WeatherCell.this.weather = weather;
							fireChanged();
						}
						
						@Override
						public void onError(Throwable t) {
							WeatherCell.this.updating = false;
						}
					});
				}
				// today() can hand back a cached result through the callback before it returns, so
				// weather is checked again here and bound at once if it arrived.
				if(weather == null){
					new ViewBinder(v)
						.visibility(R.id.icon, false)
						.visibility(R.id.infoCt, false)
						.visibility(R.id.progress, true)
						.visibility(R.id.text, true)
						.text(R.id.text, "weather updating...")
					;
				} else {
					bindWeather(v);
				}
			} else {
				// No saved city: only the text view is shown, with a link for setting the
				// location.
				new ViewBinder(v)
					.visibility(R.id.icon, false)
					.visibility(R.id.infoCt, false)
					.visibility(R.id.progress, false)
					.visibility(R.id.text, true)
					.html(R.id.text, "<a href=\"app://weather?action=set\">set your weather location</a>")
				;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void bindWeather(View v) {
		// Only the first forecast entry is shown; for example, low 12 and high 20 give the
		// temperature "12-20℃".
		WeatherForecast wf = weather.getForecastList().get(0);
		new ViewBinder(v)
			.visibility(R.id.icon, true)
			.visibility(R.id.infoCt, true)
			.visibility(R.id.progress, false)
			.visibility(R.id.text, false)
			.image(R.id.icon, WeatherUtils.getWeatherIcon(wf.getIconNumber()))
			.text(R.id.city, weather.getWeatherCity())
			.text(R.id.temp, String.format("%s-%s%s", wf.getLowTemp(), wf.getHighTemp(), "\u2103"))
			.text(R.id.date, wf.getWeekDay())
		;
	}
	
	@JsonTypeName("weather")
	public static class SidebarItem extends WeatherCell implements Sidebar.Item {
		private String id, type;
		private Bundle data;
		@JsonIgnore private Sidebar sidebar;
		
		public SidebarItem() {
			super();
		}

		@Override public boolean isHeader() {return false;}
		
		public Sidebar getSidebar() {return sidebar;}
		@Override public void setSidebar(Sidebar sidebar) {this.sidebar = sidebar;}

		@Override public Bundle getData() {return data;}
		public void setData(Bundle data) {this.data = data;}

		@Override public String getId() {return id;}
		public void setId(String id) {this.id = id;}

		@Override public String getType() {return type;}
		public void setType(String type) {this.type = type;}
		
		@Override
		public void bindView(int position, View v) {
			// Applies the sidebar selector background, then runs the normal weather binding.
			new ViewBinder(v).bg(R.drawable.sidebar_selector);
			super.bindView(position, v);
		}
		
		
	}
}
