/*
 * Response of the my-team lookup, gathering in one object the team's news articles, latest result
 * matches and their tournament, upcoming fixtures, tournament logs and a match in progress.
 * Jackson fills each field from its annotated key. The setters store and the getters return the
 * same references, so a caller that changes a returned list changes this object's state.
 */
package za.co.melmerix.services;

import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class LiveScoringMyTeamResults {

    @JsonProperty("latestLog")
    private ArrayList<TournamentLogs> _latestLog;

    /**
     * Latest results are SportDetail entries, while upcoming fixtures below use the fuller
     * MatchBase type.
     */
    @JsonProperty("latestResultMatch")
    private ArrayList<SportDetail> _latestResultMatch;

    /**
     * A single Tournament, not a list, even though the latest result matches are a list.
     */
    @JsonProperty("latestResultTournament")
    private Tournament _latestResultTournament;

    @JsonProperty("liveScoring")
    private LiveScoringMyTeamInProgress _liveScoring;

    /**
     * News uses the generic EntityList wrapper from com.miritix.services rather than an ArrayList
     * like the other collections.
     */
    @JsonProperty("news")
    private EntityList<Article> _news;

    @JsonProperty("upcomingFixtures")
    private ArrayList<MatchBase> _upcomingFixtures;

    public void setNews( EntityList<Article> value ) {
         _news = value;
    }

    public EntityList<Article> getNews() {
        return _news;
    }

    public void setLatestResultTournament( Tournament value ) {
         _latestResultTournament = value;
    }

    public Tournament getLatestResultTournament() {
        return _latestResultTournament;
    }

    public void setLatestResultMatch( ArrayList<SportDetail> value ) {
         _latestResultMatch = value;
    }

    public ArrayList<SportDetail> getLatestResultMatch() {
        return _latestResultMatch;
    }

    public void setUpcomingFixtures( ArrayList<MatchBase> value ) {
         _upcomingFixtures = value;
    }

    public ArrayList<MatchBase> getUpcomingFixtures() {
        return _upcomingFixtures;
    }

    public void setLatestLog( ArrayList<TournamentLogs> value ) {
         _latestLog = value;
    }

    public ArrayList<TournamentLogs> getLatestLog() {
        return _latestLog;
    }

    public void setLiveScoring( LiveScoringMyTeamInProgress value ) {
         _liveScoring = value;
    }

    public LiveScoringMyTeamInProgress getLiveScoring() {
        return _liveScoring;
    }
}
