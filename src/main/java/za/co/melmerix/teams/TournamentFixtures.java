/*
 * Lists a tournament's fixtures in a fixture row layout, each with a "Set Reminder" button that
 * adds the match to the device calendar. TournamentFrag drives loading and refresh by calling
 * loadData, and this class receives the data through its Callback methods.
 */
package za.co.melmerix.teams;

import android.os.Bundle;
import android.view.View;

import com.miritix.Callback;
import com.miritix.Layout;
import com.miritix.ui.articles.ViewBinder;
import com.sport24.livescoring.R;

import java.util.ArrayList;

import za.co.melmerix.SportDates;
import za.co.melmerix.SportUtils;
import za.co.melmerix.WsMobile;
import za.co.melmerix.live.cells.CellBuilder;
import za.co.melmerix.services.SportDetail;

@Layout(name = "tournament_cell_list")
public class TournamentFixtures extends TournamentFrag implements Callback<ArrayList<SportDetail>> {

    public static class Builder extends TournamentFrag._Builder {
        public Builder() {
        }

        public Builder(Bundle arguments) {
            super(arguments);
        }
    }

    public TournamentFixtures() {
    }

    @Override
    void loadData(String tournamentId, boolean useCache) {
        // This fragment is the callback, so the fixtures reach onResult below.
        WsMobile.getFixtures(tournamentId, this, useCache);
    }

    @Override
    public void onResult(ArrayList<SportDetail> result) {
        // A null or empty result shows the no-results state with its own message instead of an
        // empty list.
        if (result == null || result.size() == 0) {
            onNoResults("no fixtures available");
        }
        else {
            CellBuilder cells = this.list.beginUpdate();
            for (SportDetail detail : result) {
                cells.cell(new FixtureCell(detail));
            }
            cells.commit();
            onResults();
        }
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Feedback is drawn as an overlay only when fixtures are already listed.
        return this.list.getAdapter().getCount() > 0;
    }

    /**
     * An inner, non-static class, because the click handler needs the enclosing fragment's
     * activity.
     */
    public class FixtureCell extends MatchCell implements View.OnClickListener {

        public FixtureCell(SportDetail match) {
            super(match);
            // The super constructor sets the match layout, so the fixture layout is assigned
            // afterwards to replace it.
            this.layout = R.layout.team_cell_fixture;
        }

        @Override
        public void bind(View v) {
            // MatchCell binds first, so the full date-time written below overwrites its date-only
            // or time-only text.
            super.bind(v);
            new ViewBinder(v).text(
                    R.id.time,
                    SportDates.matchDateTime(this.match.getMatchDate()))
                    .text(R.id.primaryAction, "Set Reminder")
                    .onClick(R.id.primaryAction, this);
        }

        @Override
        public void onClick(View v) {
            // The calendar event is titled "Home vs Away", e.g. "Lions vs Sharks", and starts at
            // the parsed match date.
            SportUtils.addEventToCalendar(
                    TournamentFixtures.this.getActivity(),
                    new StringBuilder().append(this.match.getHomeTeam()).append(" vs ").append(this.match.getAwayTeam()).toString(),
                    SportDates.parseMatchDate(this.match.getMatchDate()),
                    null);
        }

    }

}
