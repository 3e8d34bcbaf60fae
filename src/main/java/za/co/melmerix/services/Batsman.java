/*
 * Jackson fills these private fields from the keys in their @JsonProperty annotations; every
 * figure, runs and balls included, stays the string that was sent.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Batting line of one cricket innings; wicket is the dismissal text.
 */
public class Batsman {

    @JsonProperty("balls")
    private String _balls;

    @JsonProperty("fours")
    private String _fours;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("runs")
    private String _runs;

    @JsonProperty("sixes")
    private String _sixes;

    @JsonProperty("wicket")
    private String _wicket;
}
