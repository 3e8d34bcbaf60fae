/*
 * Checks sport helpers with no screen involved: date parsing of both separators the server uses,
 * the fallback date text, how a match's state is chosen, and that a deserialized match keeps its
 * sport and feed id through a LiveBuilder bundle round trip.
 */
package za.co.melmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miritix.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import za.co.melmerix.live.LiveBuilder;
import za.co.melmerix.services.FootballMatch;
import za.co.melmerix.services.MatchBase;
import za.co.melmerix.services.SportType;

@RunWith(RobolectricTestRunner.class)
public class SportRulesTest {

	/**
	 * Uses a fixed English pattern so the assertions compare text rather than Date objects.
	 */
	static String shown(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(d);
	}

	@Test
	public void parsesTheServersDateForms() {
		assertEquals("2026-12-20 12:30", shown(SportDates.parseMatchDate("2026/12/20 12:30")));
		assertEquals("2026-12-20 19:05", shown(SportDates.parseMatchDate("2026-12-20 19:05")));
		// A date with no time parses to midnight, and an empty string gives null rather than
		// throwing.
		assertEquals("2026-12-20 00:00", shown(SportDates.parseMatchDate("2026/12/20")));
		assertNull(SportDates.parseMatchDate(""));
	}

	@Test
	public void aMatchWithoutSummaryShowsItsRawDate() {
		MatchBase m = new MatchBase();
		m.setMatchDate("2026/12/20 12:30");
		assertEquals("2026/12/20 12:30", SportDates.matchDateTime(m));
	}

	@Test
	public void matchStateFollowsActiveThenDate() {
		SimpleDateFormat wire = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
		MatchBase m = new MatchBase();
		m.setActive(true);
		// The date is one day in the past, yet with active set the state is ACTIVE, so active is
		// checked before the date.
		m.setMatchDate(wire.format(new Date(System.currentTimeMillis() - 86400000L)));
		assertEquals(SportUtils.MatchState.ACTIVE, SportUtils.getMatchState(m));
		m.setActive(false);
		assertEquals(SportUtils.MatchState.PAST, SportUtils.getMatchState(m));
		// With active false, a date an hour ahead gives the upcoming state.
		m.setMatchDate(wire.format(new Date(System.currentTimeMillis() + 3600000L)));
		assertEquals(SportUtils.MatchState.UPCOMMING, SportUtils.getMatchState(m));
	}

	@Test
	public void matchJsonKeepsItsSportAndFeedId() {
		FootballMatch m = App.deserialize("{\"matchId\":\"1001\",\"sportType\":\"Football\",\"homeTeam\":{\"teamId\":\"101\",\"teamName\":\"Enyimba\"},"
				+ "\"goalScorers\":[{\"playerName\":\"C. Okafor\"}]}", FootballMatch.class);
		assertEquals(SportType.Football, m.getSportType());
		// The feed id joins the lower-cased sport and the match id: Football and 1001 give
		// football/1001.
		assertEquals("football/1001", m.getFeedId());
		// the live screens get the match through their arguments
		MatchBase back = new LiveBuilder<>(new LiveBuilder<>().match(m).bundle()).match();
		assertEquals("Enyimba football/1001", back.getHomeTeam().getTeamName() + " " + back.getFeedId());
	}
}
