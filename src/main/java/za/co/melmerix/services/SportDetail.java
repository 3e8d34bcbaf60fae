/*
 * Serves as the row type for the fixtures, results and logs calls of SportService, and each call
 * fills only some of its fields. Fixture and result rows use the two teams, their logos, scores,
 * date, venue and result. Log rows use the won, lost, drew and points counts. Every number is a
 * boxed Integer, so a key that is missing from the JSON leaves null, and unboxing that value to
 * int throws NullPointerException.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One row of tournament fixtures, results or logs. In a log row homeTeam is the team and won,
 * lost, drew and points its record. Scores and counts are numbers, dates strings.
 */
public class SportDetail {

    @JsonProperty("awayScore")
    private Integer _awayScore;

    @JsonProperty("awayTeam")
    private String _awayTeam;

    @JsonProperty("awayTeamLogo")
    private String _awayTeamLogo;

    @JsonProperty("drew")
    private Integer _drew;

    @JsonProperty("homeScore")
    private Integer _homeScore;

    @JsonProperty("homeTeam")
    private String _homeTeam;

    @JsonProperty("homeTeamLogo")
    private String _homeTeamLogo;

    @JsonProperty("lost")
    private Integer _lost;

    @JsonProperty("matchDate")
    private String _matchDate;

    @JsonProperty("points")
    private Integer _points;

    @JsonProperty("result")
    private String _result;

    /**
     * Stored as text so that an unknown sport name does not fail the JSON parse; sportType()
     * converts it when asked.
     */
    @JsonProperty("sportType")
    private String _sportType;

    @JsonProperty("venue")
    private String _venue;

    @JsonProperty("won")
    private Integer _won;

    public Integer getAwayScore() {
        return _awayScore;
    }

    public String getAwayTeam() {
        return _awayTeam;
    }

    public String getAwayTeamLogo() {
        return _awayTeamLogo;
    }

    public Integer getDrew() {
        return _drew;
    }

    public Integer getHomeScore() {
        return _homeScore;
    }

    public String getHomeTeam() {
        return _homeTeam;
    }

    public String getHomeTeamLogo() {
        return _homeTeamLogo;
    }

    public Integer getLost() {
        return _lost;
    }

    public String getMatchDate() {
        return _matchDate;
    }

    public Integer getPoints() {
        return _points;
    }

    public String getResult() {
        return _result;
    }

    public String getVenue() {
        return _venue;
    }

    public Integer getWon() {
        return _won;
    }

    /**
     * The sport of the row, from the sport name in sportType (any case).
     */
    public SportType sportType() {
        // Parses again on every call; an unknown or missing name gives null, so check for null
        // before switching on the result.
        return SportType.fromString(_sportType);
    }
}
