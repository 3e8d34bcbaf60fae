/*
 * Turns weather service values into display forms: an icon number into a drawable id, and a
 * compass abbreviation into words.
 */
package com.evsalin;

/**
 * Maps weather service values to what the weather screens show.
 */
public class WeatherUtils {

	/**
	 * Drawable for the service's icon number: 1 sunny, 2 partly cloudy, 3 cloudy, 4 fog or haze,
	 * 5 showers, 6 rain, 7 thunderstorm. Anything else gets the unknown icon.
	 */
	public static int getWeatherIcon(String iconNumber) {
		int n;
		try {
			// Whitespace around the number is allowed, so " 6 " gives rain. A null or non-numeric
			// value such as "6a" fails here and gets the unknown icon.
			n = Integer.parseInt(iconNumber.trim());
		} catch (Exception ex) {
			return R.drawable.weather_unknown;
		}
		switch (n) {
			case 1: return R.drawable.weather_sunny;
			case 2: return R.drawable.weather_partly_cloudy;
			case 3: return R.drawable.weather_cloudy;
			case 4: return R.drawable.weather_fog;
			case 5: return R.drawable.weather_showers;
			case 6: return R.drawable.weather_rain;
			case 7: return R.drawable.weather_thunderstorm;
			default: return R.drawable.weather_unknown;
		}
	}

	/**
	 * Spells out a compass abbreviation letter by letter: "NW" gives "North West", "SSE" gives
	 * "South South East". A value with any other letter is returned as it is.
	 */
	public static String getLongWindDirection(String abbrev) {
		// Empty or blank input gives an empty string, since the loop never runs.
		if (abbrev == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : abbrev.trim().toUpperCase().toCharArray()) {
			String word;
			switch (c) {
				case 'N': word = "North"; break;
				case 'E': word = "East"; break;
				case 'S': word = "South"; break;
				case 'W': word = "West"; break;
				// The whole input is returned untrimmed, so "NX" stays "NX". Lower case is
				// accepted: "nw" gives "North West".
				default: return abbrev;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(word);
		}
		return sb.toString();
	}
}
