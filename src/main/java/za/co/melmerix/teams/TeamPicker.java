/*
 * Lets the user pick a tournament or, in team mode, a team, and reports the choice to the parent
 * fragment through TournamentListener. Once the view exists it requests the tournament list and
 * shows a header per sport that is enabled as a live-scoring tab, followed by that sport's
 * tournaments. In tournament mode, tapping a tournament reports it. In team mode, tapping one
 * fetches its fixtures and replaces the list with the sorted, unique team names; tapping a name
 * then reports that team. The parent fragment is cast to TournamentListener when a choice is
 * reported, so it must implement that interface.
 */
package za.co.melmerix.teams;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.miritix.Callback;
import com.miritix.EnumUtils;
import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sport24.livescoring.R;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import za.co.melmerix.WsMobile;
import za.co.melmerix.live.LiveScoreConfig;
import za.co.melmerix.live.LiveScoreListingTabType;
import za.co.melmerix.live.cells.CellBuilder;
import za.co.melmerix.live.cells.CellListView;
import za.co.melmerix.live.cells.TextCell;
import za.co.melmerix.services.SportDetail;
import za.co.melmerix.services.SportList;
import za.co.melmerix.services.Tournament;

@Layout(name = "team_picker")
public class TeamPicker extends AsyncFeedbackFragment implements Callback<ArrayList<SportList>>,
        AdapterView.OnItemClickListener {

    /**
     * Keeps the pick mode in the fragment's argument bundle. mode() reads 0 when nothing was set,
     * and 0 matches neither mode constant.
     */
    public static class Builder extends Fragment.Builder<TeamPicker> {
        private static final String KEY_MODE = "mode";

        public Builder() {
        }

        public Builder(Bundle arguments) {
            super(arguments);
        }

        public int mode() {
            return bundle.getInt(KEY_MODE);
        }

        public Builder mode(int mode) {
            this.bundle.putInt(KEY_MODE, mode);
            return this;
        }
    }

    /**
     * With any other mode value, the title reads "Tournament" and taps on tournaments do nothing.
     */
    public static final int MODE_TEAM = 1;
    public static final int MODE_TOURNAMENT = 2;

    @InjectView
    CellListView list;

    @InjectService
    LiveScoreConfig config;

    /**
     * Rebuilt from the fragment arguments in afterViewCreated. Both the title and onItemClick read
     * the mode from it.
     */
    TeamPicker.Builder args;

    public static interface TournamentListener {
        public void onTournamentSelect(Tournament tournament);

        public void onTeamSelect(String team);
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        this.args = new TeamPicker.Builder(getArguments());

        // This fragment is the callback, so the tournament list arrives in onResult or onError.
        WsMobile.getTournaments(this, true);
        this.list.setOnItemClickListener(this);
        // Pull-to-refresh is turned off because this screen registers no refresh listener.
        this.list.setMode(PullToRefreshBase.Mode.DISABLED);

        // update title to match what is being picked
        this.getActivity().setTitle("Select a " + (this.args.mode() == MODE_TEAM ? "Team" : "Tournament"));

    }

    @Override
    public void onResult(ArrayList<SportList> result) {
        if (result.size() > 0) {
            CellBuilder cells = this.list.beginUpdate();
            for (SportList cat : result) {
                try {
                    // A sport type that does not parse yields the null default, which the tab
                    // check below then tests.
                    LiveScoreListingTabType type = EnumUtils.parse(LiveScoreListingTabType.class,
                            cat.getSportType(), null);
                    // only show sports enabled as live scoring tabs
                    if (this.config.getLiveScoringTabs().contains(type)) {
                    	cells.cell(new HeaderCell(cat.getSportType()));
	                    for (Tournament t : cat.getTournaments()) {
	                        cells.cell(new TournamentCell(t));
	                    }
                    }
                }
                catch (Exception e) {
                    // log and carry on with the remaining sports
                    App.log().error(this, e);
                }
            }
            // The cells appear only on commit, and the results state is set after that.
            cells.commit();
            onResults();
        }
        else {
            onNoResults();
        }
    }

    @Override
    public void onError(Throwable error) {
    	this.setState(AsyncFeedbackView.FeedbackState.Error);
    }

    /**
     * Renders a sport name with the underlined header layout. Taps on it match neither branch in
     * onItemClick, so they do nothing.
     */
    class HeaderCell extends TextCell {

        public HeaderCell(String text) {
            super(R.layout.cell_header_underline, text);
        }

        @Override
        public void bind(View v) {
            new ViewBinder(v) //
                    .text(R.id.text, text);
        }

    }

    /**
     * Keeps the whole Tournament so a tap can report it or use its id to load fixtures.
     */
    class TournamentCell extends TextCell {

        public Tournament tournament;

        public TournamentCell(Tournament tournament) {
            super(R.layout.team_picker_text, tournament.getTournamentName());
            this.tournament = tournament;
        }

    }

    /**
     * A team name row, built only after fixtures load in team mode.
     */
    class TeamCell extends TextCell {

        public TeamCell(String text) {
            super(R.layout.team_picker_text, text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
        // The click position is one ahead of the adapter index, e.g. a tap at position 3 reads
        // item 2. Every cell here extends TextCell, so the cast holds for headers too.
        TextCell cell = (TextCell) this.list.getAdapter().getItem(pos - 1);

        if (cell instanceof TournamentCell) {
            if (this.args.mode() == MODE_TOURNAMENT) {
                ((TournamentListener) getParentFragment())
                        .onTournamentSelect(((TournamentCell) cell).tournament);
            }
            else if (this.args.mode() == MODE_TEAM) {
                // The tournament id is an object, so it is turned into a string for the fixtures
                // request.
                loadTeams(((TournamentCell) cell).tournament.getTournamentId().toString());
            }
        }
        else if (cell instanceof TeamCell) {
            ((TournamentListener) getParentFragment()).onTeamSelect(cell.text);
        }
    }

    /**
     * Replaces the tournament list with the team names taken from that tournament's fixtures.
     */
    private void loadTeams(String tournamentID) {
        // clear previous results
        this.list.beginUpdate().commit();
        this.setState(AsyncFeedbackView.FeedbackState.Loading);
        WsMobile.getFixtures(tournamentID, new Callback<ArrayList<SportDetail>>() {

            @Override
            public void onResult(ArrayList<SportDetail> result) {
                if (result.size() > 0) {
                    CellBuilder cells = list.beginUpdate();
                    // A TreeSet drops duplicate names and sorts them, e.g. fixtures "B v A" and "C
                    // v B" give A, B, C.
                    Set<String> set = new TreeSet<String>();
                    for (SportDetail fixture : result) {
                        set.add(fixture.getAwayTeam());
                        set.add(fixture.getHomeTeam());
                    }
                    for (String t : set) {
                        cells.cell(new TeamCell(t));
                    }
                    cells.commit();
                    onResults();
                }
                else {
                    onNoResults();
                }
            }

            @Override
            public void onError(Throwable error) {
                // Unlike the outer onError, this error is logged before the error state is shown.
                App.log().error(TeamPicker.this, error);
                setState(AsyncFeedbackView.FeedbackState.Error);
            }
        }, true);
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Feedback is drawn as an overlay only when the list already holds at least one cell.
        return this.list.getAdapter().getCount() > 0;
    }

}
