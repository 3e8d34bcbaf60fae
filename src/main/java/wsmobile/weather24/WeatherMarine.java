/*
 * Jackson fills the private fields from the keys in their @JsonProperty annotations. The getters
 * return the raw strings, or null for a key the response lacked; nothing is converted here.
 */
package wsmobile.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Marine conditions for a coastal city: wave height in metres, swell period in seconds, sea
 * temperature in degrees Celsius, wind speed in km/h, directions as compass abbreviations.
 */
public class WeatherMarine {

    @JsonProperty("waveHeight")
    private String _waveHeight;

    @JsonProperty("swellDirection")
    private String _swellDirection;

    /**
     * A count of seconds kept as text; parse it before doing any arithmetic.
     */
    @JsonProperty("swellPeriod")
    private String _swellPeriod;

    @JsonProperty("seaTemp")
    private String _seaTemp;

    @JsonProperty("windDirection")
    private String _windDirection;

    @JsonProperty("windSpeed")
    private String _windSpeed;

    @JsonProperty("windDescription")
    private String _windDescription;

    public String getWaveHeight() {
        return _waveHeight;
    }

    public String getSwellDirection() {
        return _swellDirection;
    }

    public String getSwellPeriod() {
        return _swellPeriod;
    }

    public String getSeaTemp() {
        return _seaTemp;
    }

    public String getWindDirection() {
        return _windDirection;
    }

    public String getWindSpeed() {
        return _windSpeed;
    }

    public String getWindDescription() {
        return _windDescription;
    }
}
