package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One log table (group) of a tournament; each entry is one team's row.
 */
public class TournamentLogs {

    /**
     * Names one log group, such as a pool of a tournament.
     */
    @JsonProperty("groupName")
    private String _groupName;

    /**
     * The JSON key is tournaments, but each element is one team's log row.
     */
    @JsonProperty("tournaments")
    private ArrayList<SportDetail> _tournaments;

    public String getGroupName() {
        return _groupName;
    }

    public ArrayList<SportDetail> getTournaments() {
        return _tournaments;
    }
}
