/*
 * Declares asynchronous endpoints: each method returns nothing and passes the parsed list, or the
 * failure, to the Callback it is given. Tournament ids come from Tournament.getTournamentId, a
 * UUID, so callers pass its string form.
 */
package za.co.melmerix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit interface of the Sport.svc handler: tournaments of a site and the fixtures, results
 * and logs of one tournament. The path values are URL-encoded, so each fills one segment.
 */
public interface SportService {

	@GET("/tournaments/{siteName}/")
	void GetFilteredTournaments( @Path("siteName") String siteName, Callback<ArrayList<SportList>> response );

	@GET("/tournament/{tournamentId}/fixtures/")
	void GetTournamentFixtures( @Path("tournamentId") String tournamentId, Callback<ArrayList<SportDetail>> response );

	@GET("/tournament/{tournamentId}/results/")
	void GetTournamentResults( @Path("tournamentId") String tournamentId, Callback<ArrayList<SportDetail>> response );

	/**
	 * Log rows arrive grouped, unlike fixtures and results; each TournamentLogs holds one group's
	 * SportDetail rows.
	 */
	@GET("/tournament/{tournamentId}/logs/")
	void GetTournamentLogs( @Path("tournamentId") String tournamentId, Callback<ArrayList<TournamentLogs>> response );
}
