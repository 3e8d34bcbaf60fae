/*
 * Opens the live score listings and checks what each sport tab shows. It also checks that a
 * pull-down brings in a match added on the server, that a past match's row opens its live screen,
 * and that the ALL tab leaves loading when one sport's request fails and the others come back
 * empty. Server data is changed in place while holding its monitor and put back in finally blocks,
 * because later tests read the same server document.
 */
package za.co.melmerix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.ui.AsyncFeedbackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import za.co.melmerix.SportRun;

@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	/**
	 * Returns the first tab with the given title in fragment walk order, or null before the pager
	 * has built it.
	 */
	static LiveScoreListingTab tab(MainActivity a, String title) {
		for (LiveScoreListingTab t : SportRun.frags(a, LiveScoreListingTab.class))
			if (t.getTitle().equals(title))
				return t;
		return null;
	}

	@Test
	public void tabsRefreshAndRowButtons() throws Exception {
		final MainActivity a = AppRun.start();
		a.navigateTo("livescores");
		AppRun.waitFor(() -> tab(a, "ALL") != null && tab(a, "ALL").list.getAdapter().getCount() > 5);
		String all = SportRun.rows(tab(a, "ALL").list).toString();
		assertTrue(all, all.contains("Enyimba") && all.contains("Lagos Lions") && all.contains("Lagos Eagles") && !all.contains("Hearts of Oak"));

		// the Football tab: only football, each row's button by the match's state
		String football = SportRun.rows(tab(a, "Football").list).toString();
		// Each row is the list of its cell's texts. The section header row starts with the
		// tournament name and Today, and no team from the other sports' rows appears.
		assertTrue(football, football.contains("[Nigeria Premier League, Today, ") && !football.contains("Lagos"));
		// The row's button follows the match state: a past match shows As It Happened, an active
		// one Show Live Scores, and an upcoming one Set Reminder.
		assertTrue(football, football.contains("Kano Pillars, vs, Rivers United, As It Happened]")
				&& football.contains("Enyimba, vs, Kano Pillars, Show Live Scores]")
				&& football.contains("Rivers United, vs, Remo Stars, Set Reminder]"));

		// the Rugby tab; a match added on the server shows after a pull-down
		SportRun.find(a.findViewById(com.miritix.ui.R.id.content_frame), "Rugby").performClick();
		// Index 2 of tournaments is the rugby one. The new match copies the first rugby match and
		// changes its id, its day and its home team.
		ArrayNode rugby = (ArrayNode) AppRun.server().data().doc("sport").get("tournaments").get(2).get("matches");
		ObjectNode added = ((ObjectNode) rugby.get(0).deepCopy()).put("matchId", "3999").put("day", 4);
		added.putObject("homeTeam").put("teamId", "309").put("teamName", "Kaduna Lions");
		// Changes to the server document are made while holding its monitor, both here and in the
		// restore below.
		synchronized (AppRun.server().data()) {
			rugby.add(added);
		}
		try {
			final LiveScoreListingTab r = tab(a, "Rugby");
			// The drag needs a laid-out list; before layout the view has zero height.
			AppRun.waitFor(() -> r.list.getHeight() > 0);
			SportRun.pullDown(r.list);
			// On failure, the message carries the server's request log and the rows shown at that
			// point.
			assertTrue(AppRun.server().requests().toString() + SportRun.rows(r.list), AppRun.waitFor(() -> SportRun.rows(r.list).toString().contains("Kaduna Lions")));
		} finally {
			synchronized (AppRun.server().data()) {
				// rugby.add appended the new match, so removing the last element takes it off
				// again.
				rugby.remove(rugby.size() - 1);
			}
		}

		// a past match opens its live screen
		SportRun.tapRow(tab(a, "Football").list, "Rivers United", "As It Happened");
		AppRun.waitFor(() -> SportRun.frag(a, LiveMatchTabs.class) != null);
		// The live screen's arguments carry the feed id of the tapped match under matchFeed.
		assertEquals("football/1004", SportRun.frag(a, LiveMatchTabs.class).getArguments().getString("matchFeed"));
		a.onBackPressed();
		AppRun.idle();
	}

	@Test
	public void allTabLeavesLoadingWhenOneSportFailsAndTheOthersAreEmpty() {
		final MainActivity a = AppRun.start();
		a.navigateTo("livescores");
		AppRun.waitFor(() -> tab(a, "ALL") != null && SportRun.rows(tab(a, "ALL").list).toString().contains("Enyimba")
				&& SportRun.rows(tab(a, "ALL").list).toString().contains("Lagos Lions") && SportRun.rows(tab(a, "ALL").list).toString().contains("Lagos Eagles"));
		final LiveScoreListingTab all = tab(a, "ALL");
		// The row count before the change tells the test, at the end, when the restored data has
		// loaded again.
		final int shown = all.list.getAdapter().getCount();
		// the server keeps one football match only, with a start time it cannot read (it answers 500)
		ArrayNode tours = (ArrayNode) AppRun.server().data().doc("sport").get("tournaments"), kept = tours.deepCopy();
		synchronized (AppRun.server().data()) {
			ObjectNode football = (ObjectNode) tours.get(0);
			football.putArray("matches").add(((ObjectNode) kept.get(0).get("matches").get(0).deepCopy()).put("time", "noon"));
			// removeAll empties the tournaments array, and the edited football entry is the only
			// one added back.
			tours.removeAll().add(football);
		}
		try {
			// as a pull-down refresh loads
			all.loadData(null, false);
			// Either Empty or Error passes, because the point is that the tab leaves its loading
			// state, not which state it ends in.
			assertTrue(AppRun.waitFor(() -> all.getFeedbackState() == AsyncFeedbackView.FeedbackState.Empty
					|| all.getFeedbackState() == AsyncFeedbackView.FeedbackState.Error));
		} finally {
			synchronized (AppRun.server().data()) {
				tours.removeAll().addAll(kept);
			}
			// the cached empty answers are refreshed for the next runs
			all.loadData(null, false);
			// The cast to AllListingTab exposes its merged data. Getting back to the earlier count
			// shows that full answers are loaded again.
			AppRun.waitFor(() -> ((AllListingTab) all).data.size() == shown);
		}
	}
}
