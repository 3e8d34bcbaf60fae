/*
 * Opens a listing row and a tournament fixtures row, taps their reminder buttons and checks the
 * calendar insert intent each tap starts. The expected times come from at(), which counts from
 * today's date in the device zone. So the checks hold only while the served matches fall that many
 * days after today.
 */
package za.co.melmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.CalendarContract;

import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;
import com.miritix.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.time.ZoneId;

import za.co.melmerix.live.LiveScoreListingTab;
import za.co.melmerix.teams.TournamentFixtures;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Gives epoch milliseconds for today plus days, at hour:minute in ZoneId.systemDefault(). For
	 * example, at(2, 16, 0) is 16:00 two days from now, and it is compared with the intent's start
	 * time.
	 */
	static long at(int days, int hour, int minute) {
		return LocalDate.now().plusDays(days).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * A null result flows through SportRun.list and SportRun.rows as an empty row list, so a
	 * waitFor around it keeps polling until the tab is built.
	 */
	static LiveScoreListingTab football(MainActivity a) {
		for (LiveScoreListingTab t : SportRun.frags(a, LiveScoreListingTab.class))
			if (t.getTitle().equals("Football"))
				return t;
		return null;
	}

	@Test
	public void reminderFromListingRowAndFixturesRow() {
		final MainActivity a = AppRun.start();
		a.navigateTo("livescores");
		AppRun.waitFor(() -> SportRun.rows(SportRun.list(football(a))).toString().contains("Remo Stars"));
		// tapRow builds each row from the adapter and clicks the button inside the row that shows
		// the team. The activity this starts is then read from the Robolectric shadow.
		SportRun.tapRow(SportRun.list(football(a)), "Remo Stars", "Set Reminder");
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, i.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, i.getData());
		assertEquals("Rivers United vs Remo Stars", i.getStringExtra(CalendarContract.Events.TITLE));
		// The start and end go as extras under beginTime and endTime. Here the end is 90 minutes
		// after the start, and the reminder is set at 15 minutes.
		assertEquals(at(2, 16, 0), i.getLongExtra("beginTime", 0));
		assertEquals(at(2, 17, 30), i.getLongExtra("endTime", 0));
		assertEquals(15, i.getIntExtra("minutes", 0));

		// a fixture of the saved tournament: the noon match keeps its time, no end is given
		App.prefs().set("tournamentId", "6a1f3c2e-5b7d-4e8a-9c01-2f3e4d5a6b71");
		App.prefs().set("tournamentName", "Nigeria Premier League");
		a.navigateTo("tournament.fixtures");
		AppRun.waitFor(() -> SportRun.rows(SportRun.list(SportRun.frag(a, TournamentFixtures.class))).toString().contains("Lobi Stars"));
		SportRun.tapRow(SportRun.list(SportRun.frag(a, TournamentFixtures.class)), "Lobi Stars", "Set Reminder");
		i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("Shooting Stars vs Lobi Stars", i.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(at(5, 12, 30), i.getLongExtra("beginTime", 0));
		assertFalse(i.hasExtra("endTime"));
		// Clears the saved tournament so that later runs do not open this tournament straight
		// away.
		App.prefs().set("tournamentId", "");
	}
}
