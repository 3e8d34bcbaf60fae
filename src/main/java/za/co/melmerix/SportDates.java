/*
 * Parses match date strings from the sport feeds and turns them into display labels. Each parse
 * first swaps dashes for slashes, so "2015-03-07" and "2015/03/07" both fit the slash patterns. A
 * colon decides whether a time is expected. Parse failures are logged, and callers get back null
 * or the input string rather than an exception. The SimpleDateFormat instances are static fields
 * shared by every call.
 */
package za.co.melmerix;

import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.ui.DateFormatting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import za.co.melmerix.services.MatchBase;

public class SportDates {

    /**
     * Used when the input has a time part, e.g. "2015/03/07 15:30".
     */
    static SimpleDateFormat matchDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
    static SimpleDateFormat matchInputFormat_notime = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

    public static Date parseMatchDate(String dateString) {
        Date date = null;
        try {
            if (!StringUtils.isEmpty(dateString)) {
                // Normalises the separators, e.g. "2015-03-07 15:30" becomes "2015/03/07 15:30".
                dateString = dateString.replaceAll("-", "/");
                // Without a colon the date-only pattern applies, so "2015/03/07" parses to
                // midnight local time on that day.
                date = dateString.contains(":") ? matchDateFormat.parse(dateString) : matchInputFormat_notime
                        .parse(dateString);
            }
        } catch (Exception e) {
            App.log().warn(DateFormatting.class, "parseMatchDate Failed to format date: %s", dateString);
            App.log().warn(DateFormatting.class, e.getMessage());
        }
        // Null for null or empty input and for any parse failure, so every caller must check it.
        return date;
    }

    static SimpleDateFormat matchDate = new SimpleDateFormat("EEE d MMM yyyy", Locale.ENGLISH);

    /**
     * Returns "" for a null match. Otherwise it builds a start label and appends " - " and the end
     * date when the summary has a fixture end date. If anything throws, including a null summary,
     * it returns the raw match date.
     */
    public static String matchDateTime(MatchBase match) {
        String dateString = "";
        if (match == null)
            return dateString;
        try {
            dateString = match.getMatchDate().replaceAll("-", "/");

            Date start = SportDates.parseMatchDate(dateString);
            // If the start can't be parsed, the slash-normalised string is returned as is.
            if (start != null) {
                if (StringUtils.isNotEmpty(match.getMatchSummary().getFixtureEndDate())) {
                    dateString = formatMatchDate(start) + " - "
                            + formatMatchDateOnly(match.getMatchSummary().getFixtureEndDate());
                } else {
                    dateString = formatMatchDate(start);
                }
            }
        } catch (Exception e) {
            App.log().warn(DateFormatting.class, "matchDateTime Failed to format date: start: %s end:%s",
                    match.getMatchDate(), match.getMatchSummary() == null ? null : match.getMatchSummary().getFixtureEndDate());
            App.log().warn(DateFormatting.class, e.getMessage());
            // Falls back to the unmodified feed value, dashes included.
            dateString = match.getMatchDate();
        }
        return dateString;
    }

    /**
     * Yields labels like "Sat 7 Mar, 03:30 PM".
     */
    static SimpleDateFormat matchDateTime = new SimpleDateFormat("EEE d MMM, hh:mm a", Locale.ENGLISH);
    static SimpleDateFormat fixtureDate = new SimpleDateFormat("EEE d MMM, hh:mm a", Locale.ENGLISH);

    /**
     * Starts that fall yesterday, today or tomorrow get a relative label plus the time. For
     * example, a start tomorrow at 15:30 gives "Tomorrow, 03:30 PM". Any other date uses the full
     * matchDateTime pattern.
     */
    private static String formatMatchDate(Date matchDate) {
        String datelbl = "";
        if (isDate_X_DaysFromToday(matchDate, 0)) {
            datelbl = "Today";
        } else if (isDate_X_DaysFromToday(matchDate, 1)) {
            datelbl = "Tomorrow";
        } else if (isDate_X_DaysFromToday(matchDate, -1)) {
            datelbl = "Yesterday";
        }

        return StringUtils.isNotEmpty(datelbl) ? (datelbl + ", " + timeFormat.format(matchDate)) : matchDateTime
                .format(matchDate);
    }

    /**
     * Compares the year and day-of-year of the date with today shifted by daysFrom, ignoring the
     * time of day. Calendar.add rolls the year over, so on 31 Dec a daysFrom of 1 matches 1 Jan of
     * the next year.
     */
    public static boolean isDate_X_DaysFromToday(Date matchDate, int daysFrom) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(matchDate);

        Calendar c2 = Calendar.getInstance();
        c2.add(Calendar.DAY_OF_YEAR, daysFrom);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    /**
     * Takes a date string and returns it formatted as a relative time. If the
     * string can't be parsed it is returned as is.
     */
    public static String formatMatchTimeOnly(String dateStr) {
        Date postDate;
        try {
            dateStr = dateStr.replaceAll("-", "/");
            // Only the full date-time pattern is tried. A date with no time fails and comes back
            // with its dashes already replaced.
            postDate = matchDateFormat.parse(dateStr);
        } catch (Exception e) {
            App.log().warn(DateFormatting.class, "matchTime Failed to format date: %s", dateStr);
            App.log().warn(DateFormatting.class, e.getMessage());
            return dateStr;
        }

        return DateFormatting.timeAgo(postDate);
    }

    /**
     * Renders e.g. "Sat 7 Mar 2015". Empty or unparseable input is returned unchanged. A null
     * input throws inside replaceAll, which is caught, so null is returned.
     */
    public static String formatMatchDateOnly(String dateStr) {
        try {
            Date postDate = parseMatchDate(dateStr.replaceAll("-", "/"));
            if (postDate != null)
                dateStr = matchDate.format(postDate);
        } catch (Exception e) {
            App.log().warn(DateFormatting.class, "matchDate Failed to format date: %s", dateStr);
            App.log().warn(DateFormatting.class, e.getMessage());
        }

        return dateStr;
    }

    /**
     * Follows the same flow as formatMatchDateOnly but formats through DateFormatting.articleDate.
     */
    public static String matchDateTime(String dateStr) {
        try {
            Date postDate = parseMatchDate(dateStr.replaceAll("-", "/"));
            if (postDate != null)
                dateStr = DateFormatting.articleDate(postDate);
        } catch (Exception e) {
            App.log().warn(DateFormatting.class, "matchDate Failed to format date: %s", dateStr);
            App.log().warn(DateFormatting.class, e.getMessage());
        }

        return dateStr;
    }
}
