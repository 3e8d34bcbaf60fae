/*
 * Holds one group of upcoming rugby matches, split by tournament, and gives callers the tournament
 * list that Jackson filled.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Element of the upcoming rugby matches list: the matches grouped by tournament.
 */
public class RugbyFixture {

    @JsonProperty("tournament")
    private ArrayList<RugbyTournament> _tournament;

    public ArrayList<RugbyTournament> getTournament() {
        return _tournament;
    }
}
