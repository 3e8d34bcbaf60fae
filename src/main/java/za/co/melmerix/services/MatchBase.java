/*
 * Full record of one match: home and away teams, squads, disciplines, scores and image URLs, plus
 * status, dates, venue details, a summary and the sport. Home and away data are kept in mirrored
 * field pairs. Jackson fills each field from its annotated key, and the accessors pass values
 * through unchanged. The one derived value is getFeedId, which joins the sport and the match id
 * into a path-like key, so both must be set before it is called.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Used directly as the element type of the upcoming fixtures list in LiveScoringMyTeamResults, so
 * the fields here are what those fixtures carry.
 */
public class MatchBase {

    /**
     * The key is active, not isActive as in Match, and the accessors are setActive and getActive.
     */
    @JsonProperty("active")
    private Boolean _active;

    @JsonProperty("awayImageUrl")
    private String _awayImageUrl;

    @JsonProperty("awaySquad")
    private ArrayList<Squad> _awaySquad;

    @JsonProperty("awayTeam")
    private Team _awayTeam;

    @JsonProperty("awayTeamDiscipline")
    private ArrayList<Discipline> _awayTeamDiscipline;

    /**
     * Scores are kept as strings exactly as received, and no arithmetic or comparison is done on
     * them here.
     */
    @JsonProperty("awayTeamScore")
    private String _awayTeamScore;

    /**
     * All timestamps here (dateCreated, lastUpdated and matchDate) are unparsed strings, so any
     * ordering or time-zone handling happens outside this class.
     */
    @JsonProperty("dateCreated")
    private String _dateCreated;

    @JsonProperty("homeImageUrl")
    private String _homeImageUrl;

    @JsonProperty("homeSquad")
    private ArrayList<Squad> _homeSquad;

    @JsonProperty("homeTeam")
    private Team _homeTeam;

    @JsonProperty("homeTeamDiscipline")
    private ArrayList<Discipline> _homeTeamDiscipline;

    @JsonProperty("homeTeamScore")
    private String _homeTeamScore;

    @JsonProperty("lastUpdated")
    private String _lastUpdated;

    @JsonProperty("matchDate")
    private String _matchDate;

    /**
     * Venue name and attendance are nested in MatchDetail rather than stored directly on this
     * class.
     */
    @JsonProperty("matchDetail")
    private MatchDetail _matchDetail;

    @JsonProperty("matchId")
    private String _matchId;

    @JsonProperty("matchStatus")
    private String _matchStatus;

    @JsonProperty("matchStatusDetails")
    private String _matchStatusDetails;

    @JsonProperty("matchSummary")
    private MatchSummary _matchSummary;

    @JsonProperty("matchType")
    private String _matchType;

    /**
     * The enum constant's name feeds getFeedId, so renaming a SportType constant changes every
     * feed id built from it.
     */
    @JsonProperty("sportType")
    private SportType _sportType;

    @JsonProperty("title")
    private String _title;

    public void setMatchId( String value ) {
         _matchId = value;
    }

    public String getMatchId() {
        return _matchId;
    }

    public void setTitle( String value ) {
         _title = value;
    }

    public String getTitle() {
        return _title;
    }

    public void setMatchType( String value ) {
         _matchType = value;
    }

    public String getMatchType() {
        return _matchType;
    }

    public void setSportType( SportType value ) {
         _sportType = value;
    }

    public SportType getSportType() {
        return _sportType;
    }

    public void setMatchDetail( MatchDetail value ) {
         _matchDetail = value;
    }

    public MatchDetail getMatchDetail() {
        return _matchDetail;
    }

    public void setMatchStatus( String value ) {
         _matchStatus = value;
    }

    public String getMatchStatus() {
        return _matchStatus;
    }

    public void setMatchStatusDetails( String value ) {
         _matchStatusDetails = value;
    }

    public String getMatchStatusDetails() {
        return _matchStatusDetails;
    }

    public void setMatchSummary( MatchSummary value ) {
         _matchSummary = value;
    }

    public MatchSummary getMatchSummary() {
        return _matchSummary;
    }

    public void setAwayTeam( Team value ) {
         _awayTeam = value;
    }

    public Team getAwayTeam() {
        return _awayTeam;
    }

    public void setAwaySquad( ArrayList<Squad> value ) {
         _awaySquad = value;
    }

    public ArrayList<Squad> getAwaySquad() {
        return _awaySquad;
    }

    public void setAwayTeamDiscipline( ArrayList<Discipline> value ) {
         _awayTeamDiscipline = value;
    }

    public ArrayList<Discipline> getAwayTeamDiscipline() {
        return _awayTeamDiscipline;
    }

    public void setAwayTeamScore( String value ) {
         _awayTeamScore = value;
    }

    public String getAwayTeamScore() {
        return _awayTeamScore;
    }

    public void setHomeTeam( Team value ) {
         _homeTeam = value;
    }

    public Team getHomeTeam() {
        return _homeTeam;
    }

    public void setHomeSquad( ArrayList<Squad> value ) {
         _homeSquad = value;
    }

    public ArrayList<Squad> getHomeSquad() {
        return _homeSquad;
    }

    public void setHomeTeamDiscipline( ArrayList<Discipline> value ) {
         _homeTeamDiscipline = value;
    }

    public ArrayList<Discipline> getHomeTeamDiscipline() {
        return _homeTeamDiscipline;
    }

    public void setHomeTeamScore( String value ) {
         _homeTeamScore = value;
    }

    public String getHomeTeamScore() {
        return _homeTeamScore;
    }

    public void setMatchDate( String value ) {
         _matchDate = value;
    }

    public String getMatchDate() {
        return _matchDate;
    }

    public void setDateCreated( String value ) {
         _dateCreated = value;
    }

    public String getDateCreated() {
        return _dateCreated;
    }

    public void setLastUpdated( String value ) {
         _lastUpdated = value;
    }

    public String getLastUpdated() {
        return _lastUpdated;
    }

    public void setActive( Boolean value ) {
         _active = value;
    }

    public Boolean getActive() {
        return _active;
    }

    public void setAwayImageUrl( String value ) {
         _awayImageUrl = value;
    }

    public String getAwayImageUrl() {
        return _awayImageUrl;
    }

    public void setHomeImageUrl( String value ) {
         _homeImageUrl = value;
    }

    public String getHomeImageUrl() {
        return _homeImageUrl;
    }
    
    /**
     * Builds the id from the lowercased enum constant name, a slash and the match id. For example,
     * a constant named FOOTBALL with match id 123 gives football/123. A null sport type throws
     * NullPointerException at name(), while a null match id is not rejected and yields the text
     * null after the slash.
     */
    public String getFeedId() {
    	return getSportType().name().toLowerCase() + "/" + getMatchId();
    }
}
