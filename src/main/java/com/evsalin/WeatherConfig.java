/*
 * Holds how many forecast days to show, defaulting to five.
 */
package com.evsalin;

public class WeatherConfig {

	private int forecastDays = 5;

	public int getForecastDays() {
		return forecastDays;
	}

	public void setForecastDays(int forecastDays) {
		this.forecastDays = forecastDays;
	}
	
}
