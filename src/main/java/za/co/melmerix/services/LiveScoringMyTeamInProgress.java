/*
 * Describes a match in progress within the my-team results: a match id and an Integer sport type
 * sit beside three sport-specific match objects, one each for cricket, football and rugby.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveScoringMyTeamInProgress {

    /**
     * Nothing in this class ties the sport type to which of the three match fields is filled; each
     * is bound independently and can be null.
     */
    @JsonProperty("cricketMatch")
    private CricketMatch _cricketMatch;

    @JsonProperty("footballMatch")
    private FootballMatch _footballMatch;

    @JsonProperty("matchId")
    private String _matchId;

    @JsonProperty("rugbyMatch")
    private RugbyMatch _rugbyMatch;

    /**
     * An Integer code, unlike the SportType enum that Match and MatchBase use for the same key.
     */
    @JsonProperty("sportType")
    private Integer _sportType;

    public void setMatchId( String value ) {
         _matchId = value;
    }

    public String getMatchId() {
        return _matchId;
    }

    public void setSportType( Integer value ) {
         _sportType = value;
    }

    public Integer getSportType() {
        return _sportType;
    }

    public void setFootballMatch( FootballMatch value ) {
         _footballMatch = value;
    }

    public FootballMatch getFootballMatch() {
        return _footballMatch;
    }

    public void setCricketMatch( CricketMatch value ) {
         _cricketMatch = value;
    }

    public CricketMatch getCricketMatch() {
        return _cricketMatch;
    }

    public void setRugbyMatch( RugbyMatch value ) {
         _rugbyMatch = value;
    }

    public RugbyMatch getRugbyMatch() {
        return _rugbyMatch;
    }
}
