/*
 * Jackson fills these private fields through @JsonProperty; all figures are kept as the strings
 * sent and never parsed here.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Bowling line of one cricket innings.
 */
public class Bowler {

    @JsonProperty("maidens")
    private String _maidens;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("overs")
    private String _overs;

    @JsonProperty("runs")
    private String _runs;

    @JsonProperty("wickets")
    private String _wickets;
}
