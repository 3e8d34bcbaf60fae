/*
 * Describes one football match as the fields MatchBase supplies plus a goal scorer list filled
 * from the goalScorers key.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Football match: the common match fields plus the goal scorers.
 */
public class FootballMatch extends MatchBase {

    @JsonProperty("goalScorers")
    private ArrayList<Scorer> _goalScorers;
}
