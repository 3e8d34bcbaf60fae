/*
 * Static front for weather lookups. It keeps the chosen city in app preferences and fires a change
 * event when the city is set. It fetches today's or multi-day weather through a remote service,
 * answering from the cache when tryGet can. Each fetched result is stamped with its fetch time and
 * stored under a per-city cache key, and clearCache drops both keys.
 */
package com.evsalin;

import com.miritix.Callback;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.ui.services.AppService;

import java.util.Date;

import retrofit.client.Response;

import wsmobile.weather24.Weather;

public class WeatherService extends AppService {

	/**
	 * Cache lifetime handed to every Request built below.
	 */
	private static final long WEATHER_CACHE_TIME = 1800000L;
	private static final String PREF_WEATHER_CITY = WeatherService.class.getName() + ".CITY";
	public static final String EVENT_WEATHER_CITY_CHANGE = WeatherService.class.getName() + ".CITY$CHANGE";

	public static wsmobile.weather24.WeatherService weatherService(){
		return AppService.svc("Weather", wsmobile.weather24.WeatherService.class);
	}
	
	public static void today(String city, Callback<Weather> callback){
		String cacheKey = Cache.key("weather", city);
		// A network call is made only when tryGet returns false; the Request receives the key and
		// lifetime used for caching the reply.
		if(!tryGet(cacheKey, true, callback, Weather.class)){
			Request<Weather> req = new Request<Weather>(callback, cacheKey, WEATHER_CACHE_TIME){
				@Override
				public void success(Weather weather, Response response) {
					// Stamps the fetch time before passing the result on; WeatherHeaderCell later
					// formats this date.
					weather.setLastUpdated(new Date());
					super.success(weather, response);
				}
			};
			weatherService().GetWeatherDataOneDay(city, req);
		}
	}
	
	public static boolean hasCity(){
		return StringUtils.isNotEmpty(WeatherService.getCity());
	}
	
	public static String getCity(){
		return App.prefs().get(PREF_WEATHER_CITY, "");
	}
	
	public static String[] getCities(){
		return App.res().getStringArray(R.array.weather_cities);
	}
	
	public static void setCity(String city){
		App.prefs().set(PREF_WEATHER_CITY, city);
		App.events().trigger(EVENT_WEATHER_CITY_CHANGE, city);
	}
	
	public static void sevenDay(String city, Callback<Weather> callback){
		// Uses a prefix distinct from today()'s "weather", so the two kinds of result for one city
		// never share a cache entry.
		String cacheKey = Cache.key("weather.7.", city);
		if(!tryGet(cacheKey, true, callback, Weather.class)){
			Request<Weather> req = new Request<Weather>(callback, cacheKey, WEATHER_CACHE_TIME){
				@Override
				public void success(Weather weather, Response response) {
					weather.setLastUpdated(new Date());
					super.success(weather, response);
				}
			};
			weatherService().GetWeatherDataSevenDay(city, req);
		}
	}

	public static void clearCache() {
		// Without a saved city there is no key to build, so nothing is removed.
		if(hasCity()){
			Cache.remove(Cache.key("weather.7.", getCity()));
			Cache.remove(Cache.key("weather", getCity()));
		}
	}
}
