/*
 * Jackson fills the tournament list from JSON; it is null when the key is absent, so check it
 * before iterating.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Element of the upcoming cricket matches list: the matches grouped by tournament.
 */
public class CricketFixture {

    @JsonProperty("tournament")
    private ArrayList<CricketTournament> _tournament;

    public ArrayList<CricketTournament> getTournament() {
        return _tournament;
    }
}
