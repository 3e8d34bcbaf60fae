/*
 * Static data access for the sport feeds, built on ArticleService. Each getter builds a cache key,
 * calls tryGet with the caller's callback, and issues the remote service call only when tryGet
 * returns false. That call takes an AppService.Request carrying the callback, the key and a cache
 * lifetime. List data uses a 15-minute lifetime and live match details one minute. The site name
 * from a registered LiveScoreConfig scopes the upcoming-match and tournament requests.
 */
package za.co.melmerix;

import com.miritix.Callback;
import com.miritix.app.App;
import com.miritix.ui.services.AppService;
import com.miritix.ui.services.ArticleService;
import com.sport24.livescoring.R;

import java.util.ArrayList;

import za.co.melmerix.live.LiveScoreConfig;
import za.co.melmerix.services.CricketFixture;
import za.co.melmerix.services.CricketMatch;
import za.co.melmerix.services.FootballFixture;
import za.co.melmerix.services.FootballMatch;
import za.co.melmerix.services.LiveScoringService;
import za.co.melmerix.services.MatchBase;
import za.co.melmerix.services.RugbyFixture;
import za.co.melmerix.services.RugbyMatch;
import za.co.melmerix.services.SportDetail;
import za.co.melmerix.services.SportList;
import za.co.melmerix.services.SportService;
import za.co.melmerix.services.SportType;
import za.co.melmerix.services.TournamentLogs;

@SuppressWarnings("unused")
public class WsMobile extends ArticleService {

    /**
     * 1 × 60 × 1000 = 60000 ms, the lifetime given to live match requests.
     */
    private static final long LIVE_CACHE_TIME = 1 * 60 * 1000;
    /**
     * 15 × 60 × 1000 = 900000 ms, the lifetime given to fixture, log, result and tournament
     * requests.
     */
    private static final long SPORT_CACHE_TIME = 15 * 60 * 1000;
    
    /**
     * Read once, when the class is initialised.
     */
    public static final String SOCKET_URL = App.string(R.string.liveScoringSocketUrl);
    
    /**
     * Creates the client for the LiveScoring.svc endpoint through the inherited svc helper.
     */
    public static LiveScoringService liveSvc() {
        return svc("LiveScoring.svc", LiveScoringService.class);
    }

    public static String serialize(Object object) {
        return App.serialize(object);
    }

    public static <T> T deserialize(String value, Class<T> clazz) {
        return App.deserialize(value, clazz);
    }

    /**
     * The key combines the method name, the sport and the site, so each sport and site pair has
     * its own entry. Here the client and the request are built before the cache check, even when
     * the cache answers.
     */
    public static void getUpcommingRugbyMatches(Callback<ArrayList<RugbyFixture>> callback, boolean cacheFallback) {
        LiveScoringService svc = liveSvc();
        String cacheKey = cacheKey("getUpcommingMatches", SportType.Rugby.name(), getSiteName());
        AppService.Request<ArrayList<RugbyFixture>> request = new AppService.Request<>(callback, cacheKey, SPORT_CACHE_TIME);
        // cacheFallback goes to tryGet unchanged, and the remote call runs only when tryGet
        // returns false.
        if (!tryGet(cacheKey, cacheFallback, callback, listof(RugbyFixture.class)))
            svc.GetUpcomingRugbyMatchesFiltered(getSiteName(), request);
    }

    /**
     * Follows the same flow as the rugby getter, keyed by the cricket sport type.
     */
    public static void getUpcommingCricketMatches(Callback<ArrayList<CricketFixture>> callback, boolean cacheFallback) {
        LiveScoringService svc = liveSvc();
        String cacheKey = cacheKey("getUpcommingMatches", SportType.Cricket.name(), getSiteName());
        AppService.Request<ArrayList<CricketFixture>> request = new AppService.Request<>(callback, cacheKey, SPORT_CACHE_TIME);
        if (!tryGet(cacheKey, cacheFallback, callback, listof(CricketFixture.class)))
            svc.GetUpcomingCricketMatchesFiltered(getSiteName(), request);
    }

    /**
     * Looked up lazily and kept once found. While it is still null, every getSiteName call retries
     * the lookup.
     */
    private static LiveScoreConfig cfg = null;

    /**
     * Logs a warning and returns an empty string when no LiveScoreConfig service is registered.
     * Keys and requests then carry that empty site name.
     */
    public static String getSiteName() {
        if (cfg == null) {
            cfg = App.instance().getService(LiveScoreConfig.class);
        }
        String siteName = "";
        if (cfg != null) {
            siteName = cfg.getSiteName();
        } else {
            App.log().warn(WsMobile.class,
                    WsMobile.class.getName() + " was not registered as a service...");
        }
        return siteName;
    }

    /**
     * Follows the same flow as the rugby getter, keyed by the football sport type.
     */
    public static void getUpcommingFootballtMatches(Callback<ArrayList<FootballFixture>> callback, boolean cacheFallback) {
        LiveScoringService svc = liveSvc();
        String cacheKey = cacheKey("getUpcommingMatches", SportType.Football.name(), getSiteName());
        AppService.Request<ArrayList<FootballFixture>> request = new AppService.Request<>(callback, cacheKey, SPORT_CACHE_TIME);
        if (!tryGet(cacheKey, cacheFallback, callback, listof(FootballFixture.class)))
            svc.GetUpcomingFootballMatchesFiltered(getSiteName(), request);
    }

    /**
     * The key uses the "spfix" prefix and the tournament id, with no site name. The client and
     * request are created only when tryGet returns false.
     */
    public static void getFixtures(String tournamentId, Callback<ArrayList<SportDetail>> callback, boolean cacheFallback) {
        String cacheKey = cacheKey("spfix", tournamentId);
        if (!tryGet(cacheKey, cacheFallback, callback, listof(SportDetail.class))) {
            AppService.Request<ArrayList<SportDetail>> request = new AppService.Request<>(callback, cacheKey, SPORT_CACHE_TIME);
            SportService sportSvc = svc("Sport.svc", SportService.class);
            sportSvc.GetTournamentFixtures(tournamentId, request);
        }
    }

    /**
     * Follows the fixtures flow with the "splog" prefix and the logs call.
     */
    public static void getLogs(String tournamentId, Callback<ArrayList<TournamentLogs>> callback, boolean cacheFallback) {
        String cacheKey = cacheKey("splog", tournamentId);
        if (!tryGet(cacheKey, cacheFallback, callback, listof(TournamentLogs.class))) {
            AppService.Request<ArrayList<TournamentLogs>> request = new AppService.Request<>(callback, cacheKey, SPORT_CACHE_TIME);
            SportService sportSvc = svc("Sport.svc", SportService.class);
            sportSvc.GetTournamentLogs(tournamentId, request);
        }
    }

    /**
     * Follows the fixtures flow with the "spres" prefix and the results call.
     */
    public static void getSportResults(String tournamentId, Callback<ArrayList<SportDetail>> callback, boolean cacheFallback) {
        String cacheKey = cacheKey("spres", tournamentId);
        if (!tryGet(cacheKey, cacheFallback, callback, listof(SportDetail.class))) {
            AppService.Request<ArrayList<SportDetail>> request = new AppService.Request<>(callback, cacheKey, SPORT_CACHE_TIME);
            SportService sportSvc = svc("Sport.svc", SportService.class);
            sportSvc.GetTournamentResults(tournamentId, request);
        }
    }

    /**
     * Keyed by site name under "sptour". The client is created before the cache check, while the
     * request is built only when tryGet returns false.
     */
    public static void getTournaments(Callback<ArrayList<SportList>> callback, boolean cacheFallback) {
        SportService sportSvc = svc("Sport.svc", SportService.class);
        String key = cacheKey("sptour", getSiteName());
        if (!tryGet(key, cacheFallback, callback, listof(SportList.class))) {
            AppService.Request<ArrayList<SportList>> request = new AppService.Request<>(callback, key, SPORT_CACHE_TIME);
            sportSvc.GetFilteredTournaments(getSiteName(), request);
        }
    }

    /**
     * Each sport branch wraps the caller's callback in one typed to the concrete match class, so
     * tryGet and the service get that class. The result is then passed on through an unchecked
     * cast to T, so the caller must request the type that matches the sport. Errors are forwarded
     * unchanged.
     */
    public static <T extends MatchBase> void getLiveMatch(SportType type, String id, final Callback<T> callback) {
        LiveScoringService svc = svc("LiveScoring.svc", LiveScoringService.class);
        // The key includes both the sport type and the match id, so the same id under two sports
        // maps to separate entries.
        final String key = cacheKey("live", type, id);
        switch (type) {
        case Cricket: {
            Callback<CricketMatch> cricCBWrapper = new Callback<CricketMatch>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(CricketMatch result) {
                    callback.onResult((T) result);
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }

            };
            // Cache fallback is always on for live matches, and a remote request carries the
            // one-minute lifetime.
            if (!tryGet(key, true, cricCBWrapper, CricketMatch.class)) {
                AppService.Request<CricketMatch> request = new AppService.Request<>(cricCBWrapper, key, LIVE_CACHE_TIME);

                svc.GetCricketMatchById(id, request);
            }
            break;
        }
        case Rugby: {
            Callback<RugbyMatch> rugCBWrapper = new Callback<RugbyMatch>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(RugbyMatch result) {
                    callback.onResult((T) result);
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }
            };
            // Follows the same flow as the cricket branch, for RugbyMatch.
            if (!tryGet(key, true, rugCBWrapper, RugbyMatch.class)) {
                AppService.Request<RugbyMatch> request = new AppService.Request<>(rugCBWrapper, key, LIVE_CACHE_TIME);

                svc.GetRugbyMatchById(id, request);
            }
            break;
        }
        case Football: {
            Callback<FootballMatch> footCBWrapper = new Callback<FootballMatch>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(FootballMatch result) {
                    callback.onResult((T) result);
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }

            };
            // Follows the same flow as the cricket branch, for FootballMatch.
            if (!tryGet(key, true, footCBWrapper, FootballMatch.class)) {
                AppService.Request<FootballMatch> request = new AppService.Request<>(footCBWrapper, key, LIVE_CACHE_TIME);
                svc.GetFootballMatchById(id, request);
            }

            break;
        }
        // Any other sport type makes no request, so the callback is never invoked.
        default:
            break;
        }
    }
}
