/*
 * Jackson fills the private fields by the keys in their @JsonProperty annotations. The getters
 * only read those fields, and lastUpdated is the one field with a setter. The strings stay exactly
 * as sent and are never parsed here.
 */
package wsmobile.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * Weather for one city: daily forecasts, marine conditions (empty inland) and sun and moon times.
 * lastUpdated is stamped by the app when the response arrives.
 */
public class Weather {

    @JsonProperty("weatherCity")
    private String _weatherCity;

    /**
     * Null rather than empty when the response lacks the key, since Jackson leaves unmatched
     * fields at their default; the marine list follows the same rule.
     */
    @JsonProperty("forecastList")
    private ArrayList<WeatherForecast> _forecastList;

    @JsonProperty("marineList")
    private ArrayList<WeatherMarine> _marineList;

    @JsonProperty("moonPhase")
    private String _moonPhase;

    @JsonProperty("moonrise")
    private String _moonrise;

    @JsonProperty("moonset")
    private String _moonset;

    @JsonProperty("sunrise")
    private String _sunrise;

    @JsonProperty("sunset")
    private String _sunset;

    @JsonProperty("lastUpdated")
    private Date _lastUpdated;

    public String getWeatherCity() {
        return _weatherCity;
    }

    public ArrayList<WeatherForecast> getForecastList() {
        return _forecastList;
    }

    public ArrayList<WeatherMarine> getMarineList() {
        return _marineList;
    }

    public String getMoonPhase() {
        return _moonPhase;
    }

    public String getMoonrise() {
        return _moonrise;
    }

    public String getMoonset() {
        return _moonset;
    }

    public String getSunrise() {
        return _sunrise;
    }

    public String getSunset() {
        return _sunset;
    }

    public Date getLastUpdated() {
        return _lastUpdated;
    }

    /**
     * Overwrites any value the response itself carried under lastUpdated.
     */
    public void setLastUpdated(Date lastUpdated) {
        this._lastUpdated = lastUpdated;
    }
}
