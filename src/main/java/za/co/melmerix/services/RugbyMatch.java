/*
 * Describes one rugby match as the fields MatchBase supplies plus four separate Scorer lists, one
 * each for tries, conversions, penalties and drop goals, each filled from its own JSON key.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Rugby match: the common match fields plus one scorer list per way of scoring.
 */
public class RugbyMatch extends MatchBase {

    @JsonProperty("conversionScorers")
    private ArrayList<Scorer> _conversionScorers;

    @JsonProperty("dropGoalScorers")
    private ArrayList<Scorer> _dropGoalScorers;

    @JsonProperty("penaltyScorers")
    private ArrayList<Scorer> _penaltyScorers;

    @JsonProperty("tryScorers")
    private ArrayList<Scorer> _tryScorers;
}
