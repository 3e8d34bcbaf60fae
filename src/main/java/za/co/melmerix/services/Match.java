/*
 * Summary row for a match as returned by the date-range endpoints: teams and competition as plain
 * strings, the match date as a string, an active flag, and the sport as a SportType enum.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Match {

    /**
     * Teams are bare names here, whereas MatchBase carries full Team objects under the same keys.
     */
    @JsonProperty("awayTeam")
    private String _awayTeam;

    @JsonProperty("competitionName")
    private String _competitionName;

    @JsonProperty("homeTeam")
    private String _homeTeam;

    /**
     * Boxed Boolean, so an absent isActive key leaves it null rather than false.
     */
    @JsonProperty("isActive")
    private Boolean _isActive;

    @JsonProperty("matchDate")
    private String _matchDate;

    @JsonProperty("matchId")
    private String _matchId;

    /**
     * Bound to the SportType enum, unlike the Integer sport type used by the request parameters
     * and LiveScoringMyTeamInProgress.
     */
    @JsonProperty("sportType")
    private SportType _sportType;

    public void setMatchId( String value ) {
         _matchId = value;
    }

    public String getMatchId() {
        return _matchId;
    }

    public void setCompetitionName( String value ) {
         _competitionName = value;
    }

    public String getCompetitionName() {
        return _competitionName;
    }

    public void setMatchDate( String value ) {
         _matchDate = value;
    }

    public String getMatchDate() {
        return _matchDate;
    }

    public void setHomeTeam( String value ) {
         _homeTeam = value;
    }

    public String getHomeTeam() {
        return _homeTeam;
    }

    public void setAwayTeam( String value ) {
         _awayTeam = value;
    }

    public String getAwayTeam() {
        return _awayTeam;
    }

    public void setIsActive( Boolean value ) {
         _isActive = value;
    }

    public Boolean getIsActive() {
        return _isActive;
    }

    public void setSportType( SportType value ) {
         _sportType = value;
    }

    public SportType getSportType() {
        return _sportType;
    }
}
