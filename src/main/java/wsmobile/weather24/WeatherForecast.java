/*
 * A plain Jackson target: each private field is filled from the JSON key in its @JsonProperty, and
 * its getter hands it back untouched, so every value stays text. A field whose key was absent
 * returns null.
 */
package wsmobile.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One day's forecast. Values are kept as the strings the server sends (temperatures in degrees
 * Celsius, wind speed in km/h, precipProb in percent, windDir a compass abbreviation such as "NW").
 */
public class WeatherForecast {

    @JsonProperty("iconNumber")
    private String _iconNumber;

    @JsonProperty("weekDay")
    private String _weekDay;

    /**
     * Numbers arrive as strings, so comparing them needs parsing first: as text, "10" sorts before
     * "9".
     */
    @JsonProperty("lowTemp")
    private String _lowTemp;

    @JsonProperty("highTemp")
    private String _highTemp;

    @JsonProperty("precipProb")
    private String _precipProb;

    @JsonProperty("description")
    private String _description;

    @JsonProperty("windSpeed")
    private String _windSpeed;

    @JsonProperty("windDir")
    private String _windDir;

    @JsonProperty("humidity")
    private String _humidity;

    @JsonProperty("dewPoint")
    private String _dewPoint;

    @JsonProperty("comfort")
    private String _comfort;

    public String getIconNumber() {
        return _iconNumber;
    }

    public String getWeekDay() {
        return _weekDay;
    }

    public String getLowTemp() {
        return _lowTemp;
    }

    public String getHighTemp() {
        return _highTemp;
    }

    public String getPrecipProb() {
        return _precipProb;
    }

    public String getDescription() {
        return _description;
    }

    public String getWindSpeed() {
        return _windSpeed;
    }

    public String getWindDir() {
        return _windDir;
    }

    public String getHumidity() {
        return _humidity;
    }

    public String getDewPoint() {
        return _dewPoint;
    }

    public String getComfort() {
        return _comfort;
    }
}
