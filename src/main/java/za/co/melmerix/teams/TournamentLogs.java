/*
 * Shows standings tables. Each group gets a header row of column titles, then one row per team
 * with its rank, name, played, won, lost, drawn and points. TournamentFrag triggers loadData, and
 * the groups arrive through onResult.
 */
package za.co.melmerix.teams;

import android.os.Bundle;

import com.miritix.Callback;
import com.miritix.Layout;
import com.sport24.livescoring.R;

import java.util.ArrayList;

import za.co.melmerix.WsMobile;
import za.co.melmerix.live.cells.CellBuilder;
import za.co.melmerix.live.cells.GridCell;
import za.co.melmerix.services.SportDetail;

@Layout(name = "tournament_cell_list_logs")
public class TournamentLogs extends TournamentFrag implements
        Callback<ArrayList<za.co.melmerix.services.TournamentLogs>> {

    public static class Builder extends TournamentFrag._Builder {

        public Builder() {
        }

        public Builder(Bundle arguments) {
            super(arguments);
        }
    }

    public class LogHeaderCell extends GridCell {

        /**
         * The group name fills the first column, above the rank and team columns of the rows
         * below.
         */
        public LogHeaderCell(String title) {
            super(
                    R.layout.team_cell_logs_header,
                    title,
                    "P",
                    "W",
                    "L",
                    "D",
                    "Pts");
        }
    }

    public class LogCell extends GridCell {

        /**
         * Played is the sum of the three outcomes, e.g. 5 won, 2 lost and 1 drawn give 8. The team
         * name is read from the home-team field.
         */
        public LogCell(int rank, SportDetail entry) {
            super(
                    R.layout.team_cell_logs,
                    rank,
                    entry.getHomeTeam(),
                    entry.getWon() + entry.getLost() + entry.getDrew(),
                    entry.getWon(),
                    entry.getLost(),
                    entry.getDrew(),
                    entry.getPoints());
        }
    }

    @Override
    void loadData(String tourmentId, boolean useCache) {
        WsMobile.getLogs(tourmentId, this, useCache);
    }

    @Override
    public void onResult(ArrayList<za.co.melmerix.services.TournamentLogs> result) {
        // A null or empty result shows a message instead of empty tables.
        if (result == null || result.size() == 0) {
            onNoResults("no logs available");
        }
        else {
            CellBuilder cells = this.list.beginUpdate();
            for (za.co.melmerix.services.TournamentLogs log : result) {
                // Each group name goes in through header rather than cell.
                cells.header(new LogHeaderCell(log.getGroupName()));
                // The rank restarts for each group. The pre-increment makes the first team rank 1.
                int i = 0;
                for (SportDetail entry : log.getTournaments()) {
                    cells.cell(new LogCell(++i, entry));
                }
            }
            cells.commit();
            onResults();
        }
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Feedback is drawn as an overlay only when the list already holds rows.
        return this.list.getAdapter().getCount() > 0;
    }

}
