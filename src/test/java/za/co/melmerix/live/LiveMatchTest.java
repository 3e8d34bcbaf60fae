/*
 * Opens a match's live screen from a listing row, changes the match on the server through the
 * admin path, and waits for the score, team and commentary tabs to show the change. shown() reads
 * a tab's visible texts followed by its list rows, so the assertions compare plain strings. Each
 * test undoes its server edits in a finally block with the opposite operations, then leaves the
 * screen. It waits until the server has logged an unsub, so the next test finds the original match
 * and no live subscription left over.
 */
package za.co.melmerix.live;

import static org.junit.Assert.assertTrue;

import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.melmerix.SportRun;

@RunWith(RobolectricTestRunner.class)
public class LiveMatchTest {

	/** Opens the live screen of the Football tab's row showing team. */
	public static LiveMatchTabs open(final MainActivity a, String team) {
		return open(a, "Football", team);
	}

	/** Opens the live screen of the listing tab's row showing team. */
	public static LiveMatchTabs open(final MainActivity a, String tab, String team) {
		a.navigateTo("livescores");
		// Waits for the row because the tab fills in only after its request. A null tab reads as
		// no rows.
		AppRun.waitFor(() -> SportRun.rows(SportRun.list(ListingsTest.tab(a, tab))).toString().contains(team));
		SportRun.tapRow(SportRun.list(ListingsTest.tab(a, tab)), team, "Show Live Scores");
		// The team tab fragment appearing is the sign that the live tabs are built; their
		// container is then returned.
		AppRun.waitFor(() -> SportRun.frag(a, LiveScoreTeam.class) != null);
		return SportRun.frag(a, LiveMatchTabs.class);
	}

	public static String shown(MainActivity a, Class<? extends LiveFrag> tab) {
		LiveFrag f = SportRun.frag(a, tab);
		// The commentary tab adds no list rows, so its strings come from its view texts alone.
		String rows = f instanceof LiveScoreComments ? "" : SportRun.rows(SportRun.list(f)).toString();
		return AppRun.texts(f.getView()) + rows;
	}

	@Test
	public void tabsFollowTheAdminsChanges() throws Exception {
		final MainActivity a = AppRun.start();
		open(a, "Enyimba");
		AppRun.waitFor(() -> shown(a, LiveScoreMatch.class).contains("C. Okafor 23'") && shown(a, LiveScoreComments.class).contains("Kick-off in Aba."));
		// The match tab's texts begin with the status, and the score line reads home team, score,
		// away team.
		assertTrue(shown(a, LiveScoreMatch.class), shown(a, LiveScoreMatch.class).startsWith("[1st half, ") && shown(a, LiveScoreMatch.class).contains("Enyimba, 1 - 0, Kano Pillars"));
		assertTrue(shown(a, LiveScoreTeam.class), shown(a, LiveScoreTeam.class).contains("[Enyimba], [1, J. Ade]"));

		// The goal adds a second scorer at minute 52, and the squad entry is a player numbered 12
		// who is marked as a substitute.
		String goal = "{\"teamId\":\"101\",\"playerName\":\"T. Bello\",\"scoreTime\":\"52\"}", sub = "{\"playerName\":\"B. Yusuf\",\"playerSquadNumber\":\"12\",\"substituteInfo\":\"Yes\"}";
		// The patch is an array of operations. set replaces a field; insert with a path ending in
		// /- appends, and insert with an index puts the value at that position, here the fifth
		// place of the home squad.
		SportRun.post("/LiveAdmin/football/1001", "[{\"op\":\"set\",\"path\":\"homeTeamScore\",\"value\":\"2\"},{\"op\":\"set\",\"path\":\"matchStatus\",\"value\":\"2nd half\"},"
				+ "{\"op\":\"insert\",\"path\":\"goalScorers/-\",\"value\":" + goal + "},{\"op\":\"insert\",\"path\":\"homeSquad/4\",\"value\":" + sub + "}]");
		// A commentary line goes to the match's comments document as one object carrying its
		// minute.
		SportRun.post("/LiveAdmin/football/1001/comments", "{\"text\":\"GOAL! T. Bello doubles the lead.\",\"minutes\":\"52\"}");
		try {
			assertTrue(shown(a, LiveScoreMatch.class), AppRun.waitFor(() -> shown(a, LiveScoreMatch.class).startsWith("[2nd half, ") && shown(a, LiveScoreMatch.class).contains("Enyimba, 2 - 0, Kano Pillars")
					&& shown(a, LiveScoreMatch.class).contains("C. Okafor 23'\nT. Bello 52'")));
			assertTrue(shown(a, LiveScoreTeam.class), AppRun.waitFor(() -> shown(a, LiveScoreTeam.class).contains("[12, B. Yusuf, SUB]")));
			assertTrue(shown(a, LiveScoreComments.class), AppRun.waitFor(() -> shown(a, LiveScoreComments.class).contains("[52, GOAL! T. Bello doubles the lead., 31")));
		} finally {
			// Reverses each change: the score and status go back, and the second scorer (index 1)
			// and the inserted squad entry (index 4) are removed.
			SportRun.post("/LiveAdmin/football/1001", "[{\"op\":\"set\",\"path\":\"homeTeamScore\",\"value\":\"1\"},{\"op\":\"set\",\"path\":\"matchStatus\",\"value\":\"1st half\"},"
					+ "{\"op\":\"remove\",\"path\":\"goalScorers/1\"},{\"op\":\"remove\",\"path\":\"homeSquad/4\"}]");
			// The posted line is removed at index 0, because new commentary goes to the front of
			// the list.
			SportRun.post("/LiveAdmin/football/1001/comments", "[{\"op\":\"remove\",\"path\":\"0\"}]");
			a.onBackPressed();
			// Leaving the screen unsubscribes. Waiting until the server logs that stops this
			// subscription from overlapping the next test's.
			AppRun.waitFor(() -> AppRun.server().requests().toString().contains("unsub"));
		}
	}

	@Test
	public void cricketCommentaryKeepsItsOverHeadingsOnLiveUpdates() throws Exception {
		final MainActivity a = AppRun.start();
		open(a, "ALL", "Lagos Lions");
		// A cricket line that starts with an over shows the over as a separate heading text in
		// front of the rest of the line.
		AppRun.waitFor(() -> shown(a, LiveScoreComments.class).contains("Over 6.2, FOUR!"));
		// a line without an over hides the heading of its row; the next line reuses that row
		SportRun.post("/LiveAdmin/cricket/2001/comments", "{\"text\":\"Drinks break.\"}");
		try {
			// The line with no over comes first with no heading, above the older line with an
			// over.
			assertTrue(AppRun.waitFor(() -> shown(a, LiveScoreComments.class).startsWith("[Drinks break., Over 6.2, FOUR!")));
			SportRun.post("/LiveAdmin/cricket/2001/comments", "{\"text\":\"Over 7.5 - WICKET! K. Musa is bowled.\"}");
			assertTrue(shown(a, LiveScoreComments.class), AppRun.waitFor(() -> shown(a, LiveScoreComments.class)
					.startsWith("[Over 7.5, WICKET! K. Musa is bowled., Drinks break., Over 6.2, FOUR!")));
		} finally {
			// Two removals at index 0 take off both posted lines, newest first.
			SportRun.post("/LiveAdmin/cricket/2001/comments", "[{\"op\":\"remove\",\"path\":\"0\"},{\"op\":\"remove\",\"path\":\"0\"}]");
			a.onBackPressed();
			AppRun.waitFor(() -> AppRun.server().requests().toString().contains("unsub"));
		}
	}

	@Test
	public void teamTabPinsItsHeadersAndFollowsTheSquadsAfterTheTabsAreRedrawn() throws Exception {
		final MainActivity a = AppRun.start();
		open(a, "Enyimba");
		AppRun.waitFor(() -> shown(a, LiveScoreTeam.class).contains("J. Ade"));
		// The adapter is cast to the pinned-section interface so the test can ask which row types
		// stay pinned.
		za.co.melmerix.PinnedSectionListView.PinnedSectionListAdapter team = (za.co.melmerix.PinnedSectionListView.PinnedSectionListAdapter) SportRun.frag(a, LiveScoreTeam.class).list.getAdapter();
		// Row 0 is a pinned section header, and row 1 is an ordinary row of a valid, non-negative
		// type.
		assertTrue(team.isItemViewTypePinned(team.getItemViewType(0)) && !team.isItemViewTypePinned(team.getItemViewType(1)) && team.getItemViewType(1) >= 0);

		// the tab indicator asks for its titles again once the tabs exist; then both squads empty
		AppRun.find(SportRun.frag(a, LiveMatchTabs.class).getView(), com.miritix.ui.TabPageIndicator.class).notifyDataSetChanged();
		// Saves both squads of the first match as JSON text, so the finally block can set them
		// back exactly.
		com.fasterxml.jackson.databind.JsonNode m = AppRun.server().data().doc("sport").get("tournaments").get(0).get("matches").get(0);
		String home = m.get("homeSquad").toString(), away = m.get("awaySquad").toString();
		SportRun.post("/LiveAdmin/football/1001", "[{\"op\":\"set\",\"path\":\"homeSquad\",\"value\":[]},{\"op\":\"set\",\"path\":\"awaySquad\",\"value\":[]}]");
		try {
			// With both squads empty, the tab shows its empty message and no longer shows the
			// earlier player.
			assertTrue(shown(a, LiveScoreTeam.class), AppRun.waitFor(() -> shown(a, LiveScoreTeam.class).contains("No Team Info Currently Available")
					&& !shown(a, LiveScoreTeam.class).contains("J. Ade")));
		} finally {
			SportRun.post("/LiveAdmin/football/1001", "[{\"op\":\"set\",\"path\":\"homeSquad\",\"value\":" + home + "},{\"op\":\"set\",\"path\":\"awaySquad\",\"value\":" + away + "}]");
			a.onBackPressed();
			AppRun.waitFor(() -> AppRun.server().requests().toString().contains("unsub"));
		}
	}

	/** The action-bar button of the menu item id, or null. */
	static android.view.View actionItem(android.view.View v, int id) {
		// An action menu button matches only on its item id. Any other view is searched depth
		// first through its children.
		if (v instanceof android.support.v7.view.menu.ActionMenuItemView)
			return ((android.support.v7.view.menu.ActionMenuItemView) v).getItemData().getItemId() == id ? v : null;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.View f = actionItem(((android.view.ViewGroup) v).getChildAt(i), id);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void shareTheLiveScore() {
		final MainActivity a = AppRun.start();
		open(a, "Enyimba");
		// Also waits until the share button exists in the decor view before tapping it.
		AppRun.waitFor(() -> shown(a, LiveScoreMatch.class).contains("C. Okafor 23'") && actionItem(a.getWindow().getDecorView(), com.sport24.livescoring.R.id.share) != null);
		actionItem(a.getWindow().getDecorView(), com.sport24.livescoring.R.id.share).performClick();
		// The share tap starts a chooser, and the actual share intent sits in its EXTRA_INTENT.
		android.content.Intent chooser = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		// The text holds the tournament, home team, score, away team and status, then a link line
		// and a sign-off line.
		org.junit.Assert.assertEquals("Nigeria Premier League : Enyimba 1 - 0 Kano Pillars - 1st half \nhttp://www.scorehub.example/LiveScoring\n (Sent via ScoreHub Live Scoring App)",
				share.getStringExtra(android.content.Intent.EXTRA_TEXT));
		a.onBackPressed();
		AppRun.waitFor(() -> AppRun.server().requests().toString().contains("unsub"));
	}
}
