/*
 * Request body for the POST to /myteam/ in LiveScoringService, naming the team by id and name
 * together with its sport type and tournament.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class LiveScoringMyTeamParam {

    @JsonProperty("sportType")
    private Integer _sportType;

    @JsonProperty("teamId")
    private Integer _teamId;

    @JsonProperty("teamName")
    private String _teamName;

    /**
     * Declared as UUID, so Jackson writes and reads it as the standard hyphenated UUID string,
     * while the team id is a plain Integer.
     */
    @JsonProperty("tournamentId")
    private UUID _tournamentId;

    public void setTeamId( Integer value ) {
         _teamId = value;
    }

    public Integer getTeamId() {
        return _teamId;
    }

    public void setSportType( Integer value ) {
         _sportType = value;
    }

    public Integer getSportType() {
        return _sportType;
    }

    public void setTeamName( String value ) {
         _teamName = value;
    }

    public String getTeamName() {
        return _teamName;
    }

    public void setTournamentId( UUID value ) {
         _tournamentId = value;
    }

    public UUID getTournamentId() {
        return _tournamentId;
    }
}
