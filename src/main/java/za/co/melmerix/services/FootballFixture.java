/*
 * Holds one group of upcoming football matches, split by tournament, and gives callers the
 * tournament list that Jackson filled.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Element of the upcoming football matches list: the matches grouped by tournament.
 */
public class FootballFixture {

    @JsonProperty("tournament")
    private ArrayList<FootballTournament> _tournament;

    public ArrayList<FootballTournament> getTournament() {
        return _tournament;
    }
}
