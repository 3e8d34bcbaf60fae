/*
 * Base class for the tournament tabs. It reads the tournament id from its arguments and loads with
 * the cache when the view is created, then reloads without the cache on pull-to-refresh.
 * Subclasses supply loadData and report through onResults, onNoResults or onError. Each of those
 * ends the refresh indicator before calling the base handler.
 */
package za.co.melmerix.teams;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.miritix.InjectView;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import za.co.melmerix.live.cells.CellListView;

public abstract class TournamentFrag extends AsyncFeedbackFragment  implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Keeps the tournament id and name in the argument bundle. Each getter returns null when its
     * key is absent.
     */
    public static class _Builder extends Fragment.Builder<TournamentManager> {

        private static final String KEY_TOURNAMENT = "tournament";
        private static final String KEY_TOURNAMENT_NAME = "tournamentName";

        public _Builder() {
        }

        public _Builder(Bundle arguments) {
            super(arguments);
        }

        public String tournament() {
            return bundle.getString(KEY_TOURNAMENT);
        }

        public _Builder tournament(String tournament) {
            this.bundle.putString(KEY_TOURNAMENT, tournament);
            return this;
        }

        public String tournamentName() {
            return bundle.getString(KEY_TOURNAMENT_NAME);
        }

        public _Builder tournamentName(String tournament) {
            this.bundle.putString(KEY_TOURNAMENT_NAME, tournament);
            return this;
        }
    }

    @InjectView
    protected CellListView list;

    /**
     * Set in afterViewCreated and read again by onRefresh.
     */
    protected _Builder args;

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        this.list.setOnRefreshListener(this);
        // args must be set before loadData, because the tournament id is read from it.
        this.args = new _Builder(getArguments());
        loadData(this.args.tournament(), true);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(this.args.tournament(), false);
    }

    @Override
    public void onError(Throwable error) {
        App.log().debug(this, "hiding loading view");
        refreshComplete();
        super.onError(error);
    }

    /**
     * useCache is true on the first load and false on a pull-to-refresh.
     */
    abstract void loadData(String tourmentId, boolean useCache);

    protected void refreshComplete() {
        // hide the pull-to-refresh indicator after a short delay
        Ui.runLater(new Runnable() {

            @Override
            public void run() {
                list.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onResults() {
        // Ending the refresh before the base handler keeps every outcome in step with onError and
        // onNoResults.
        refreshComplete();
        super.onResults();
    }

    @Override
    public void onNoResults(String message) {
        refreshComplete();
        super.onNoResults(message);
    }
}
