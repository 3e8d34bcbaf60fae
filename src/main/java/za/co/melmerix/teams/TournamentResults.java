/*
 * Lists a tournament's match results using MatchCell rows. Cricket rows show a text result. Other
 * sports show both scores and mark the higher one with a winner icon. TournamentFrag drives
 * loading, and the results arrive in onResult.
 */
package za.co.melmerix.teams;

import android.os.Bundle;
import android.view.View;

import com.miritix.Callback;
import com.miritix.DebugUtils;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;
import com.sport24.livescoring.R;

import java.util.ArrayList;

import za.co.melmerix.WsMobile;
import za.co.melmerix.live.cells.CellBuilder;
import za.co.melmerix.services.SportDetail;
import za.co.melmerix.services.SportType;

@Layout(name = "tournament_cell_list")
public class TournamentResults extends TournamentFrag implements
        Callback<ArrayList<SportDetail>> {

    public static class Builder extends TournamentFrag._Builder {

        public Builder() {
        }

        public Builder(Bundle arguments) {
            super(arguments);
        }
    }

    /**
     * Static, since binding needs only the match and not the fragment.
     */
    public static class ResultCell extends MatchCell {

        public ResultCell(SportDetail match) {
            super(match);
        }

        @Override
        public void bind(View v) {
            super.bind(v);
            ViewBinder vb = new ViewBinder(v);

            // Cricket shows the result text in place of numeric scores, so both score views are
            // hidden.
            if (this.match.sportType() == SportType.Cricket) {
                vb.text(R.id.result, this.match.getResult())//
                        .visibility(R.id.result, View.VISIBLE)//
                        .visibility(R.id.awayScore, View.GONE)//
                        .visibility(R.id.homeScore, View.GONE);
            }
            else {
                // The right icons are reset with 0 before a winner is chosen, so only the winning
                // score keeps the icon.
                vb.iconRight(R.id.homeScore, 0) //
                        .iconRight(R.id.awayScore, 0) //
                        .text(R.id.awayScore, "" + this.match.getAwayScore()) //
                        .text(R.id.homeScore, "" + this.match.getHomeScore()) //
                        .visibility(R.id.awayScore, View.VISIBLE) //
                        .visibility(R.id.homeScore, View.VISIBLE) //
                        .visibility(R.id.result, View.GONE);

                // Scores are objects, so equals decides the draw, e.g. 2 and 2 give no winner icon
                // even as distinct objects; a missing score gives no winner either.
                if (this.match.getHomeScore() != null && this.match.getAwayScore() != null
                        && !this.match.getHomeScore().equals(this.match.getAwayScore())) {
                    // The scores are unboxed for the comparison, e.g. home 3 and away 1 give the
                    // home score view.
                    int winner = this.match.getHomeScore() > this.match.getAwayScore()
                            ? R.id.homeScore : R.id.awayScore;
                    App.log().debug(this, "winner %s", DebugUtils.constName(winner, R.id.class));
                    vb.iconRight(winner, R.drawable.game_winner);
                }
                else {
                    App.log().debug(this, "no winner");
                }
            }
        }
    }

    @Override
    void loadData(String tourmentId, boolean useCache) {
        // This fragment is the callback, so the results reach onResult below.
        WsMobile.getSportResults(tourmentId, this, useCache);
    }

    @Override
    public void onResult(ArrayList<SportDetail> result) {
        if (result == null || result.size() == 0) {
            // A null or empty result shows the "No results" message instead of an empty list.
            onNoResults("No results");
        }
        else {
            CellBuilder cells = this.list.beginUpdate();

            for (SportDetail detail : result) {
                cells.cell(new ResultCell(detail));
            }
            cells.commit();
            onResults();
        }
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Feedback is drawn as an overlay only when results are already listed.
        return this.list.getAdapter().getCount() > 0;
    }

}
