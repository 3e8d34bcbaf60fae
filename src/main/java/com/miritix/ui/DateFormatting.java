/*
 * Turns server timestamps into display text, including relative "time ago" wording for recent
 * dates. The static string overloads parse with serverDateFormat and delegate to the Date
 * overloads; when parsing fails they return the input string unchanged. All formatting goes
 * through the static SimpleDateFormat instances, which every caller shares.
 */
package com.miritix.ui;

import com.miritix.app.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatting {
	// 2012/06/01 09:45:17 AM
	public static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH);
	public static SimpleDateFormat dateTimeOutput = new SimpleDateFormat("dd MMM yyyy H:mm ", Locale.ENGLISH);
	public static SimpleDateFormat dateOutput = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
	public static SimpleDateFormat articleDateFormat = new SimpleDateFormat("EEE d MMM, hh:mm a", Locale.ENGLISH);
	public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("d MMM ''yy", Locale.ENGLISH);

	/**
	 * The parser and formatter fields are public and default to serverDateFormat and
	 * articleDateFormat; the formatter is only used for dates that get neither minute-based text
	 * nor a Today or Yesterday prefix.
	 */
	public static class TimeAgo {
		public SimpleDateFormat parser;
		public SimpleDateFormat formatter;

		public TimeAgo() {
			parser = serverDateFormat;
			formatter = articleDateFormat;
		}

		public String format(String dateTime) {
			String result;
			try {
				// Any parse failure returns the raw input unchanged.
				result = format(parser.parse(dateTime));
			}
			catch (Exception ex) {
				result = dateTime;
			}
			return result;
		}

		public String format(Date date) {
			return timeAgo(date, formatter);
		}
	}

	public static String displatDate(String date) {
		String result;
		try {
			Date parsedDate = serverDateFormat.parse(date);
			result = dateOutput.format(parsedDate);
		}
		catch (Exception ex) {
			// On failure the original string is shown and both the input and the exception message
			// are logged.
			result = date;
			App.log().warn(DateFormatting.class, "displatDate(String) Failed to format date: %s", date);
			App.log().warn(DateFormatting.class, ex.getMessage());
		}
		return result;
	}

	public static String displatDate(Date date) {
		String result;
		try {
			result = dateOutput.format(date);
		}
		catch (Exception ex) {
			result = date.toString();
			App.log().warn(DateFormatting.class, "displatDate(Date) Failed to format date: %s", date);
			App.log().warn(DateFormatting.class, ex.getMessage());
		}
		return result;
	}

	public static String articleDate(Date date) {
		String result;
		try {
			result = articleDateFormat.format(date);
		}
		catch (Exception ex) {
			result = date.toString();
			App.log().warn(DateFormatting.class, "displatDate(Date) Failed to format date: %s", date);
			App.log().warn(DateFormatting.class, ex.getMessage());
		}
		return result;
	}

	public static String timeAgo(Date dateTime) {
		return timeAgo(dateTime, articleDateFormat);
	}

	public static String timeAgo(String dateTime, SimpleDateFormat defaultFormat) {
		String result;
		try {
			Date date = serverDateFormat.parse(dateTime);
			result = timeAgo(date, defaultFormat);
		}
		catch (Exception e) {
			result = dateTime;
		}

		return result;
	}

	public static String timeAgo(String dateTime) {
		String result;
		try {
			Date date = serverDateFormat.parse(dateTime);
			result = timeAgo(date);
		}
		catch (Exception e) {
			result = dateTime;
		}

		return result;
	}

	public static String timeAgo(Date dateTime, SimpleDateFormat defaultFormat) {
		String result;
		try {
			Calendar date = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			date.setTime(dateTime);
			// Whole minutes elapsed, truncated toward zero: 59 seconds gives 0 and "seconds ago",
			// 30 minutes gives "30 minutes ago"; a future date gives negative minutes and falls
			// through to the calendar branch.
			long mins = (now.getTime().getTime() - date.getTime().getTime()) / 60000;
			if (mins == 0) {
				result = String.format(Locale.ENGLISH, "seconds ago", mins);
			}
			else if (mins > 0 && mins < 60)
				result = String.format(Locale.ENGLISH, "%d minutes ago", mins);
			else {
				boolean todayOrYesterday = false;
				String prefix = "";
				// Days are compared only within the same year, so 31 Dec shown on 1 Jan uses the
				// default format rather than Yesterday. Example: posted 10:00, now 15:00 the same
				// day, 300 minutes and dayDiff 0, giving "Today, 10:00 AM".
				if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
					int dayDiff = now.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);
					if (dayDiff == 0) {
						prefix = "Today, ";
						todayOrYesterday = true;
					}
					else if (dayDiff == 1) {
						prefix = "Yesterday, ";
						todayOrYesterday = true;
					}
				}

				if (todayOrYesterday) {
					result = prefix + timeFormat.format(date.getTime());
				}
				else {
					result = defaultFormat.format(date.getTime());
				}
			}
		}
		catch (Exception ex) {
			App.log().warn(DateFormatting.class, "timeAgo Failed to format date: %s", dateTime);
			App.log().warn(DateFormatting.class, ex.getMessage());
			// Falls back to the plain date format, which in turn falls back to Date.toString.
			result = displatDate(dateTime);
		}
		return result;
	}

	/**
	 * Same pattern as serverDate but without the catch, so formatting errors reach the caller.
	 */
	public static String formatDateStringToOldFormat(Date date) {
		return serverDateFormat.format(date);
	}

	public static String serverDate(Date date) {
		// Returns an empty string, not null, when formatting fails.
		String result = "";
		try {
			result = serverDateFormat.format(date);
		}
		catch (Exception ex) {
			App.log().warn(DateFormatting.class, "failed to format server date: %s err: %s", date, ex.getMessage());
		}
		return result;
	}
}
