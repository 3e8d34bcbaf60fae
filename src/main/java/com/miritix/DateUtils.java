/*
 * Date arithmetic from the current moment.
 */
package com.miritix;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * Now plus amount of the given Calendar field (e.g. Calendar.MILLISECOND).
	 */
	public static Date fromNow(int calendarField, int amount) {
		Calendar c = Calendar.getInstance();
		// A negative amount moves into the past: (Calendar.DAY_OF_MONTH, -1) gives this time
		// yesterday.
		c.add(calendarField, amount);
		return c.getTime();
	}
}
