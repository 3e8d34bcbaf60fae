/*
 * Holds one tournament's rugby matches as Jackson reads them from the match key; getMatch returns
 * that same list.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One tournament's share of the upcoming rugby matches.
 */
public class RugbyTournament {

    @JsonProperty("match")
    private ArrayList<RugbyMatch> _match;

    public ArrayList<RugbyMatch> getMatch() {
        return _match;
    }
}
