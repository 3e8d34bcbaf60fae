/*
 * Declares the live-scoring HTTP API for the Retrofit 1 client. Retrofit builds the implementation
 * from the annotations, turning each method into a GET or POST on the relative path shown. Every
 * endpoint appears twice: once returning the decoded body synchronously, and once taking a
 * Callback that receives the result asynchronously and returning void. Football, cricket and rugby
 * each get the same six calls: upcoming fixtures, fixtures filtered by site name, past matches by
 * date range, one match by id, live matches and a match's commentary. One POST for the my-team
 * summary follows them.
 */
package za.co.melmerix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface LiveScoringService {
	
	/**
	 * Both overloads map to the same URL; Retrofit chooses asynchronous execution when the last
	 * parameter is a Callback and the return type is void.
	 */
	@GET("/football/matches/")
	void GetUpcomingFootballMatches( Callback<ArrayList<FootballFixture>> response );
	/**
	 * Synchronous form: it blocks the calling thread until the response is decoded, and it throws
	 * on network or HTTP errors instead of reporting them through a callback.
	 */
	@GET("/football/matches/")
	ArrayList<FootballFixture> GetUpcomingFootballMatches();
	
	/**
	 * The siteName argument is substituted into the {siteName} path segment and URL-encoded by
	 * Retrofit before the request is sent.
	 */
	@GET("/football/matches/{siteName}/")
	void GetUpcomingFootballMatchesFiltered( @Path("siteName") String siteName, Callback<ArrayList<FootballFixture>> response );
	@GET("/football/matches/{siteName}/")
	ArrayList<FootballFixture> GetUpcomingFootballMatchesFiltered( @Path("siteName") String siteName );
	
	/**
	 * Past matches are requested with POST, which carries the date range as a JSON body serialized
	 * from LiveScoringDateRangeParam. The result is the lighter Match type rather than
	 * FootballMatch.
	 */
	@POST("/football/pastmatches/")
	void GetFootballMatchesByDateRange( @Body LiveScoringDateRangeParam body, Callback<ArrayList<Match>> response );
	@POST("/football/pastmatches/")
	ArrayList<Match> GetFootballMatchesByDateRange( @Body LiveScoringDateRangeParam body );
	
	@GET("/football/match/{matchId}")
	void GetFootballMatchById( @Path("matchId") String matchId, Callback<FootballMatch> response );
	@GET("/football/match/{matchId}")
	FootballMatch GetFootballMatchById( @Path("matchId") String matchId );
	
	@GET("/football/livematches/")
	void GetLiveFootballMatches( Callback<ArrayList<FootballMatch>> response );
	@GET("/football/livematches/")
	ArrayList<FootballMatch>  GetLiveFootballMatches();
	
	@GET("/football/match/{matchId}/commentary/")
	void GeFootballMatchCommentaryById( @Path("matchId") String matchId, Callback<ArrayList<FootballCommentary>> response );
	@GET("/football/match/{matchId}/commentary/")
	ArrayList<FootballCommentary> GeFootballMatchCommentaryById( @Path("matchId") String matchId );
	
	
	@GET("/cricket/matches/")
	void GetUpcomingCricketMatches( Callback<ArrayList<CricketFixture>> response );
	@GET("/cricket/matches/")
	ArrayList<CricketFixture> GetUpcomingCricketMatches();
	
	@GET("/cricket/matches/{siteName}/")
	void GetUpcomingCricketMatchesFiltered( @Path("siteName") String siteName, Callback<ArrayList<CricketFixture>> response );
	@GET("/cricket/matches/{siteName}/")
	ArrayList<CricketFixture> GetUpcomingCricketMatchesFiltered( @Path("siteName") String siteName );
	
	@POST("/cricket/pastmatches/")
	void GetCricketMatchesByDateRange( @Body LiveScoringDateRangeParam body, Callback<ArrayList<Match>> response );
	@POST("/cricket/pastmatches/")
	ArrayList<Match> GetCricketMatchesByDateRange( @Body LiveScoringDateRangeParam body );
	
	@GET("/cricket/match/{matchId}")
	void GetCricketMatchById( @Path("matchId") String matchId, Callback<CricketMatch> response );
	@GET("/cricket/match/{matchId}")
	CricketMatch GetCricketMatchById( @Path("matchId") String matchId );
	
	@GET("/cricket/livematches/")
	void GetLiveCricketMatches( Callback<ArrayList<CricketMatch>> Response );
	@GET("/cricket/livematches/")
	ArrayList<CricketMatch>  GetLiveCricketMatches();
	
	@GET("/cricket/match/{matchId}/commentary/")
	void GetCricketMatchCommentaryById( @Path("matchId") String matchId, Callback<ArrayList<CricketCommentary>> response );
	@GET("/cricket/match/{matchId}/commentary/")
	ArrayList<CricketCommentary> GetCricketMatchCommentaryById( @Path("matchId") String matchId );
	
	
	@GET("/rugby/matches/")
	void GetUpcomingRugbyMatches( Callback<ArrayList<RugbyFixture>> response );
	@GET("/rugby/matches/")
	ArrayList<RugbyFixture> GetUpcomingRugbyMatches();
	
	@GET("/rugby/matches/{siteName}/")
	void GetUpcomingRugbyMatchesFiltered( @Path("siteName") String siteName, Callback<ArrayList<RugbyFixture>> response );
	@GET("/rugby/matches/{siteName}/")
	ArrayList<RugbyFixture> GetUpcomingRugbyMatchesFiltered( @Path("siteName") String siteName );
	
	@POST("/rugby/pastmatches/")
	void GetRugbyMatchesByDateRange( @Body LiveScoringDateRangeParam body, Callback<ArrayList<Match>> response );
	@POST("/rugby/pastmatches/")
	ArrayList<Match> GetRugbyMatchesByDateRange( @Body LiveScoringDateRangeParam body );
	
	@GET("/rugby/match/{matchId}")
	void GetRugbyMatchById( @Path("matchId") String matchId, Callback<RugbyMatch> response );
	@GET("/rugby/match/{matchId}")
	RugbyMatch GetRugbyMatchById( @Path("matchId") String matchId );
	
	@GET("/rugby/livematches/")
	void GetLiveRugbyMatches( Callback<ArrayList<RugbyMatch>> response );
	@GET("/rugby/livematches/")
	ArrayList<RugbyMatch>  GetLiveRugbyMatches();
	
	@GET("/rugby/match/{matchId}/commentary/")
	void GetRugbyMatchCommentaryById( @Path("matchId") String matchId, Callback<ArrayList<RugbyCommentary>> response );
	@GET("/rugby/match/{matchId}/commentary/")
	ArrayList<RugbyCommentary> GetRugbyMatchCommentaryById( @Path("matchId") String matchId );
	
	
	/**
	 * The team filter is sent as a LiveScoringMyTeamParam JSON body, and the whole answer is
	 * decoded into one LiveScoringMyTeamResults aggregate instead of separate calls per section.
	 */
	@POST("/myteam/")
	void GetMyTeamDetails( @Body LiveScoringMyTeamParam body, Callback<LiveScoringMyTeamResults> response );
	@POST("/myteam/")
	LiveScoringMyTeamResults GetMyTeamDetails( @Body LiveScoringMyTeamParam body );
}
