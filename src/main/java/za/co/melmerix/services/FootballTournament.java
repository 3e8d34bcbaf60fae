/*
 * Holds one tournament's football matches as Jackson reads them from the match key; getMatch
 * returns that same list, so callers share it.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One tournament's share of the upcoming football matches.
 */
public class FootballTournament {

    @JsonProperty("match")
    private ArrayList<FootballMatch> _match;

    public ArrayList<FootballMatch> getMatch() {
        return _match;
    }
}
