/*
 * Android helpers for match screens: a timed error overlay, calendar intents built from match
 * dates, and sorting a match into active, upcoming or past. The calendar and state helpers get
 * start and end times from SportDates.parseMatchDate. The reminder length comes from AppSettings.
 */
package za.co.melmerix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.sport24.livescoring.R;

import java.util.Calendar;
import java.util.Date;

import za.co.melmerix.services.MatchBase;

public class SportUtils {

    @SuppressLint("NewApi")
    public static void showErrorDialog(final Context context, final String message) {
        // A translucent theme with no title bar lets the message sit over the current screen.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.error_msg);

        View content = dialog.findViewById(R.id.content);
        // A tap fades the content over 800 ms. The dialog is dismissed only when the fade ends or
        // is cancelled, through AnimListener.onComplete.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
                anim.setDuration(800);
                anim.addListener(new AnimListener() {
                    @Override
                    public void onComplete(Animator animation) {
                        dialog.dismiss();
                        super.onComplete(animation);
                    }
                });
                anim.start();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                // The text view is filled when the dialog shows, using the message captured from
                // the outer call.
                TextView v = (TextView) dialog.findViewById(R.id.text);
                v.setText(message);

                // Animates the text's y from 0 to the display height in pixels minus
                // Units.dp(100), so it slides down from the top.
                ObjectAnimator slide = ObjectAnimator.ofFloat(v, "y", 0f, context.getResources().getDisplayMetrics().heightPixels - Units.dp(100));
                slide.setInterpolator(new AccelerateDecelerateInterpolator());
                slide.setDuration(1000);
                slide.start();
            }
        });
        Ui.runLater(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 500);
    }

    @SuppressLint("NewApi")
    public static boolean addEventToCalendar(Context context, String title, Date start, Date end, int mins) {
        if (start == null)
            return false;

        // API 14 and up use a CalendarContract insert. Older devices get ACTION_EDIT with the
        // event item type, which carries no reminder extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra("beginTime", start.getTime()).putExtra(CalendarContract.Events.TITLE, title);
            if (end != null)
                intent.putExtra("endTime", end.getTime());

            // A negative mins adds no reminder extra.
            if (mins > -1)
                intent.putExtra("minutes", mins);
            
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("title", title);
            intent.putExtra("beginTime", start.getTime());
            if (end != null)
                intent.putExtra("endTime", end.getTime());
            
            context.startActivity(intent);
        }

        return true;
    }

    @SuppressLint("NewApi")
    public static boolean addEventToCalendar(Context context, MatchBase match) {
        Date start = SportDates.parseMatchDate(match.getMatchDate());
        Date end;
        if (StringUtils.isEmpty(match.getMatchSummary().getFixtureEndDate())) {
            // No end date given: assume a default match length in minutes
            int len = 90;

            switch (match.getSportType()) {
            case Cricket:
                len = 60 * 8;
                break;
            default:
                break;
            }
            Calendar eventTime = Calendar.getInstance();
            // This path needs a parseable match date, since start goes straight into
            // Calendar.setTime.
            eventTime.setTime(start);
            eventTime.add(Calendar.MINUTE, len);
            end = eventTime.getTime();
        } else {
            // An unparseable end date gives null, so the intent is sent without an end time.
            end = SportDates.parseMatchDate(match.getMatchSummary().getFixtureEndDate());
        }

        return addEventToCalendar(context, match.getTitle(), start, end, AppSettings.calendarReminderMinutes());
    }

    /**
     * Takes the reminder length from AppSettings.calendarReminderMinutes.
     */
    public static boolean addEventToCalendar(FragmentActivity context, String title, Date start, Date end) {
        return addEventToCalendar(context, title, start, end, AppSettings.calendarReminderMinutes());
    }

    @SuppressLint("NewApi")
    static class AnimListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onComplete(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onComplete(animation);
        }

        public void onComplete(Animator animation) {

        }
    }

    public static enum MatchState {
        ACTIVE, UPCOMMING, PAST
    }

    /**
     * The active flag wins. Otherwise a parsed date before now means past and anything else means
     * upcoming, so a match at exactly now counts as upcoming. An inactive match needs a parseable
     * match date here.
     */
    public static MatchState getMatchState(MatchBase match) {
        MatchState ret = null;
        if (match.getActive()) {
            ret = MatchState.ACTIVE;
        } else {
            Date now = new Date();
            Date fixtDate = SportDates.parseMatchDate(match.getMatchDate());
            if (fixtDate.before(now)) {
                ret = MatchState.PAST;
            } else {
                ret = MatchState.UPCOMMING;
            }
        }

        return ret;
    }
}
