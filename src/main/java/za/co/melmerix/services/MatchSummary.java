/*
 * Competition and scheduling summary of a match, nested under matchSummary in MatchBase. It holds
 * the ids and names of the competition and round, the season, a sport id, and the fixture date,
 * time and end date, all as strings.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchSummary {

    @JsonProperty("competitionId")
    private String _competitionId;

    /**
     * The round name key is spelled competitionRound, while the round id key is spelled
     * competitonRound; each field binds only to its own exact spelling.
     */
    @JsonProperty("competitionRoundName")
    private String _competitionRoundName;

    /**
     * The JSON key, field and accessors all use the spelling competitonName, so a competitionName
     * key in the JSON would not fill this field.
     */
    @JsonProperty("competitonName")
    private String _competitonName;

    @JsonProperty("competitonRoundId")
    private String _competitonRoundId;

    /**
     * Date, time and end date arrive as separate strings and are never combined or parsed here.
     */
    @JsonProperty("fixtureDate")
    private String _fixtureDate;

    @JsonProperty("fixtureEndDate")
    private String _fixtureEndDate;

    @JsonProperty("fixtureTime")
    private String _fixtureTime;

    /**
     * Repeats a match id inside the summary; nothing here checks it against the owning MatchBase
     * matchId.
     */
    @JsonProperty("matchId")
    private String _matchId;

    @JsonProperty("season")
    private String _season;

    @JsonProperty("sportId")
    private String _sportId;

    public void setSportId( String value ) {
         _sportId = value;
    }

    public String getSportId() {
        return _sportId;
    }

    public void setCompetitionId( String value ) {
         _competitionId = value;
    }

    public String getCompetitionId() {
        return _competitionId;
    }

    public void setCompetitonName( String value ) {
         _competitonName = value;
    }

    public String getCompetitonName() {
        return _competitonName;
    }

    public void setCompetitonRoundId( String value ) {
         _competitonRoundId = value;
    }

    public String getCompetitonRoundId() {
        return _competitonRoundId;
    }

    public void setCompetitionRoundName( String value ) {
         _competitionRoundName = value;
    }

    public String getCompetitionRoundName() {
        return _competitionRoundName;
    }

    public void setMatchId( String value ) {
         _matchId = value;
    }

    public String getMatchId() {
        return _matchId;
    }

    public void setSeason( String value ) {
         _season = value;
    }

    public String getSeason() {
        return _season;
    }

    public void setFixtureDate( String value ) {
         _fixtureDate = value;
    }

    public String getFixtureDate() {
        return _fixtureDate;
    }

    public void setFixtureTime( String value ) {
         _fixtureTime = value;
    }

    public String getFixtureTime() {
        return _fixtureTime;
    }

    public void setFixtureEndDate( String value ) {
         _fixtureEndDate = value;
    }

    public String getFixtureEndDate() {
        return _fixtureEndDate;
    }
}
