/*
 * Exposes app settings as static getters. Most read App.prefs() under a fixed key and fall back to
 * a built-in default when the key is unset. isPhone and loadLargeImagesInCategory return constants
 * and read no preference.
 */
package za.co.melmerix;

import com.miritix.app.App;

public class AppSettings {

    public static boolean isPhone() {
        return true;
    }
    
    private static final String CAT_LRG_IMG = "app.cat.largeimages";

    public static boolean loadLargeImagesInCategory() {
        return false;
    }

    private static final String LOAD_IMG_ON_MOBILE = "app.imgonmobile";

    public static boolean loadImagesWithMobileData() {
        return App.prefs().get(LOAD_IMG_ON_MOBILE, true);
    }

    private static final String SHOW_ARTICLE_IMAGES = "app.showimages";

    public static boolean loadArticleImages() {
        return App.prefs().get(SHOW_ARTICLE_IMAGES, false);
    }

    private static final String ALL_DAY_GAME_REMINDER = "app.daygame.reminder";

    public static int allDayGameReminderHour() {
        // Defaults to hour 9 when the preference has no value.
        return App.prefs().get(ALL_DAY_GAME_REMINDER, 9);
    }

    private static final String CAL_REMINDER_MINUTES = "app.cal.reminder.minutes";

    /**
     * When adding sport events to the calendar, how far ahead should the
     * reminder be
     * 
     * @return Minutes before event to send reminder notification.
     */
    public static int calendarReminderMinutes() {
        // SportUtils passes this value as the reminder minutes of the calendar intent, so an unset
        // preference gives a 15-minute reminder.
        return App.prefs().get(CAL_REMINDER_MINUTES, 15);
    }
}
