/*
 * Renders one match as a listing row with a primary action button. The button's label depends on
 * whether the match is live, upcoming or finished. bind fills the row's views from the match
 * through a ViewBinder, giving each team icon both an image URL and a text icon built from the
 * team name. A click on the action passes the cell itself to an optional listener, which can read
 * the match back through getMatch. The row layout is fixed in the constructor, and the match can
 * be swapped later with setMatch.
 */
package za.co.melmerix.live;

import android.view.View;

import com.miritix.ui.articles.ViewBinder;
import com.sport24.livescoring.R;

import za.co.melmerix.SportDates;
import za.co.melmerix.SportUtils;
import za.co.melmerix.live.cells.Cell;
import za.co.melmerix.services.MatchBase;

class ListingCell
extends Cell
implements View.OnClickListener {
    private MatchBase match;
    private OnActionClickListener clickListener;

    public ListingCell(MatchBase match) {
        super(R.layout.livescore_match_listing);
        this.match = match;
    }

    @Override
    public void bind(View v) {
        String actionText = "";
        // The label stays empty for any match state not listed here.
        switch (SportUtils.getMatchState(this.match)) {
            case ACTIVE: {
                actionText = "Show Live Scores";
                break;
            }
            case UPCOMMING: {
                actionText = "Set Reminder";
                break;
            }
            case PAST: {
                actionText = "As It Happened";
            }
        }
        // Needs the match summary and both teams to be present, since their names are read without
        // null checks.
        new ViewBinder(v).text(R.id.title, this.match.getMatchSummary().getCompetitonName())
                .text(R.id.time, SportDates.matchDateTime(this.match))
                .text(R.id.homeTeam, this.match.getHomeTeam().getTeamName())
                .image(R.id.homeIcon, this.match.getHomeImageUrl(), new SportTextIcon(v.findViewById(R.id.homeIcon), this.match.getHomeTeam().getTeamName()))
                .text(R.id.awayTeam, this.match.getAwayTeam().getTeamName())
                .image(R.id.awayIcon, this.match.getAwayImageUrl(), new SportTextIcon(v.findViewById(R.id.awayIcon), this.match.getAwayTeam().getTeamName()))
                .visibility(R.id.seperator, View.VISIBLE)
                .visibility(R.id.primaryAction, View.VISIBLE)
                .text(R.id.primaryAction, actionText)
                .onClick(R.id.primaryAction, this);
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onClick(View v) {
        if (this.getClickListener() != null) {
            this.getClickListener().onActionClick(this);
        }
    }

    public OnActionClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the cell.
     */
    public ListingCell setOnClick(OnActionClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MatchBase getMatch() {
        return this.match;
    }

    public void setMatch(MatchBase match) {
        this.match = match;
    }

    /**
     * Implemented by the listing that owns the cells; it receives the whole cell rather than only
     * the match.
     */
    public static interface OnActionClickListener {
        public void onActionClick(ListingCell cell);
    }

}
