/*
 * Checks timeAgo's relative strings against the current clock and the parsing and display of
 * server date strings such as 2012/06/01 09:45:17 AM.
 */
package com.miritix.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateFormattingTest {

	@Test
	public void timeAgoAndServerDates() {
		long now = System.currentTimeMillis();
		// 20 s gives seconds ago; 330 s is 5.5 minutes and shows as 5 minutes ago, so minutes are
		// rounded down.
		assertEquals("seconds ago", DateFormatting.timeAgo(new Date(now - 20000)));
		assertEquals("5 minutes ago", DateFormatting.timeAgo(new Date(now - 330000)));
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DAY_OF_YEAR, -1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 5);
		// When yesterday was the last day of its year, timeAgo gives the full article date instead
		// of Yesterday, 12:05 PM.
		String yesterday = noon.get(Calendar.DAY_OF_YEAR) == noon.getActualMaximum(Calendar.DAY_OF_YEAR)
				? DateFormatting.articleDateFormat.format(noon.getTime()) : "Yesterday, 12:05 PM";
		assertEquals(yesterday, DateFormatting.timeAgo(noon.getTime()));

		assertEquals("Fri 1 Jun, 09:45 AM", new DateFormatting.TimeAgo().format("2012/06/01 09:45:17 AM"));
		// Text that does not parse comes back unchanged.
		assertEquals("not a date", new DateFormatting.TimeAgo().format("not a date"));
		assertEquals("01 Jun 2012", DateFormatting.displatDate("2012/06/01 09:45:17 AM"));
	}
}
