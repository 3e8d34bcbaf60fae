/*
 * Walks the tournament screens. The picker lists each sport followed by its tournaments; tapping
 * one opens its fixtures, and the Results and Logs tabs show that tournament's matches and table.
 * The choice is saved, so opening results from the menu later goes straight to the same
 * tournament. Also checks the picker in team mode, and that a result cell binds when one score is
 * missing.
 */
package za.co.melmerix.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.melmerix.SportRun;
import za.co.melmerix.services.SportDetail;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

	static String rows(MainActivity a, Class<? extends TournamentFrag> tab) {
		TournamentFrag f = SportRun.frag(a, tab);
		// Gives an empty string before the fragment exists, so the method can be polled inside
		// waitFor.
		return f == null ? "" : SportRun.rows(f.list).toString();
	}

	@Test
	public void pickTournamentThenFixturesResultsLogs() {
		final MainActivity a = AppRun.start();
		a.navigateTo("tournament.fixtures");
		AppRun.waitFor(() -> SportRun.frag(a, TeamPicker.class) != null && SportRun.frag(a, TeamPicker.class).list.getAdapter().getCount() > 0);
		TeamPicker picker = SportRun.frag(a, TeamPicker.class);
		// Rows alternate between a sport header and that sport's tournament.
		assertEquals("[[Football], [Nigeria Premier League], [Cricket], [Nigeria T20 Cup], [Rugby], [Nigeria Rugby Championship]]",
				SportRun.rows(picker.list).toString());

		// the list counts its pull-down header as row 0
		picker.list.getRefreshableView().performItemClick(null, 2, 0);
		AppRun.waitFor(() -> rows(a, TournamentFixtures.class).contains("Shooting Stars"));
		assertEquals("Nigeria Premier League", AppRun.title(a));
		String fixtures = rows(a, TournamentFixtures.class);
		// The first fixture is listed before the second, times use a 12-hour clock with AM or PM,
		// and rows carry the reminder button.
		assertTrue(fixtures, fixtures.indexOf("Rivers United, vs, Remo Stars") < fixtures.indexOf("Shooting Stars, vs, Lobi Stars")
				&& fixtures.contains("12:30 PM") && fixtures.contains("Set Reminder") && !fixtures.contains("Enyimba"));
		// The manager's loading view is gone once the fixtures are shown.
		assertEquals(View.GONE, SportRun.frag(a, TournamentManager.class).loading.getVisibility());

		SportRun.find(a.findViewById(com.miritix.ui.R.id.content_frame), "Results").performClick();
		AppRun.waitFor(() -> rows(a, TournamentResults.class).contains("Remo Stars"));
		String results = rows(a, TournamentResults.class);
		// Each result row reads home team, home score, vs, away score, away team.
		assertTrue(results, results.indexOf("Kano Pillars, 2, vs, 2, Rivers United") < results.indexOf("Remo Stars, 0, vs, 3, Enyimba"));

		SportRun.find(a.findViewById(com.miritix.ui.R.id.content_frame), "Logs").performClick();
		AppRun.waitFor(() -> rows(a, TournamentLogs.class).contains("Enyimba"));
		// The table opens with a header of the tournament name and the P, W, L, D, Pts columns.
		// Each team row gives position, name and those five numbers, e.g. 1 played, 1 won, 0 lost,
		// 0 drawn, 3 points.
		assertTrue(rows(a, TournamentLogs.class), rows(a, TournamentLogs.class).startsWith(
				"[[Nigeria Premier League, P, W, L, D, Pts], [1, Enyimba, 1, 1, 0, 0, 3], [2, Lobi Stars, 1, 1, 0, 0, 3], [3, Kano Pillars, 2, 0, 1, 1, 1]"));

		// the saved tournament opens straight away from the sidebar's Results
		a.navigateTo("news");
		// Going to another screen first makes this open a fresh tournament screen from the saved
		// choice.
		a.navigateTo("tournament.results");
		AppRun.waitFor(() -> SportRun.frag(a, TournamentResults.class) != null && rows(a, TournamentResults.class).contains("Remo Stars"));
		assertEquals("Nigeria Premier League", AppRun.title(a));
		assertEquals(View.GONE, SportRun.frag(a, TournamentManager.class).loading.getVisibility());
	}

	@Test
	public void teamPickerListsTheTeamsOfTheTappedTournament() {
		final MainActivity a = AppRun.start();
		// Empties the saved tournament so the fixtures entry shows the picker.
		App.prefs().set("tournamentId", "");
		a.navigateTo("tournament.fixtures");
		AppRun.waitFor(() -> SportRun.frag(a, TeamPicker.class) != null);
		// Replaces the manager's content with a new picker built in team mode.
		SportRun.frag(a, TournamentManager.class).setFragment(com.sport24.livescoring.R.id.content, new TeamPicker.Builder().mode(TeamPicker.MODE_TEAM).build());
		AppRun.waitFor(() -> {
			TeamPicker p = SportRun.frag(a, TeamPicker.class);
			// Waits until the picker found is the new one and has read both its team-mode
			// arguments and its rows.
			return p.args != null && p.args.mode() == TeamPicker.MODE_TEAM && p.list.getAdapter().getCount() > 0;
		});
		// Position 2 again skips the pull header and reaches adapter row 1.
		SportRun.frag(a, TeamPicker.class).list.getRefreshableView().performItemClick(null, 2, 0);
		assertTrue(SportRun.rows(SportRun.frag(a, TeamPicker.class).list).toString(),
				AppRun.waitFor(() -> SportRun.rows(SportRun.frag(a, TeamPicker.class).list).toString().contains("[Remo Stars], [Rivers United]")));
	}

	@Test
	public void aResultWithoutScoreBinds() {
		// awayScore is given but there is no homeScore.
		SportDetail d = App.deserialize("{\"homeTeam\":\"Enyimba\",\"awayTeam\":\"Remo Stars\",\"awayScore\":1,\"sportType\":\"Football\",\"matchDate\":\"2026/12/20 12:30\"}", SportDetail.class);
		TournamentResults.ResultCell cell = new TournamentResults.ResultCell(d);
		// Inflates the cell's own layout with the activity from AppRun.start() and binds it
		// outside any list.
		View v = android.view.LayoutInflater.from(AppRun.start()).inflate(cell.layout, null);
		cell.bind(v);
		// The away score still shows when the home score is absent.
		assertEquals("1", ((android.widget.TextView) v.findViewById(com.sport24.livescoring.R.id.awayScore)).getText().toString());
	}
}
