/*
 * Jackson fills the match list from JSON; getMatch returns that same list, or null when the key
 * was absent.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One tournament's share of the upcoming cricket matches.
 */
public class CricketTournament {

    @JsonProperty("match")
    private ArrayList<CricketMatch> _match;

    public ArrayList<CricketMatch> getMatch() {
        return _match;
    }
}
