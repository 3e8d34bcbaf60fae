/*
 * Shows both teams' squads for a live match: a header row for each team, followed by one row per
 * player, rebuilt from each feed document passed to onUpdate. Until the first update, the feedback
 * view shows a loading state. After that it is hidden when any player is listed, or shows an empty
 * message when both squads have no entries.
 */
package za.co.melmerix.live;

import android.os.Bundle;
import android.view.View;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sport24.livescoring.R;

import za.co.melmerix.live.cells.Cell;
import za.co.melmerix.live.cells.CellBuilder;
import za.co.melmerix.live.cells.CellListView;
import za.co.melmerix.live.connection.JsonEl;
import za.co.melmerix.services.SportType;

@Layout(name = "livescore_team")
public class LiveScoreTeam extends LiveFrag
{

    @InjectView
    CellListView list;

    @InjectView(name = "asyncFeedback")
    AsyncFeedbackView feedback;

    @Override
    public void afterViewCreated(View v)
    {
        super.afterViewCreated(v);
        // Pull-to-refresh is off, and the loading state stays until onUpdate replaces it.
        list.setMode(PullToRefreshBase.Mode.DISABLED);
        feedback.setState(AsyncFeedbackView.FeedbackState.Loading);

    }

    @Override
    public String getTitle()
    {
        return "Team";
    }

    public static class Builder extends LiveBuilder<LiveScoreTeam>
    {
        public Builder()
        {
        }

        public Builder(Bundle args)
        {
            super(args);
        }
    }

    @Override
    public void onUpdate(JsonEl doc)
    {
        App.log().debug(this, "update event");
        // Each team gets a header row, unless its name is empty; then the player rows follow.
        CellBuilder cells = list.beginUpdate();

        // Home header, then one TeamCell for each homeSquad entry in feed order.
        cells.header(R.layout.livematch_team_header, doc.text("homeTeam.teamName"));
        JsonEl player = doc.query("homeSquad");
        for (int p = 0; p < player.size(); p++)
        {
            cells.cell(new TeamCell(player.get(p)));
        }

        cells.header(R.layout.livematch_team_header, doc.text("awayTeam.teamName"));
        // player is reused for the away squad, so the count below takes the away size from it and
        // queries homeSquad again.
        player = doc.query("awaySquad");
        for (int p = 0; p < player.size(); p++)
        {
            cells.cell(new TeamCell(player.get(p)));
        }

        // players are counted in the squads, as a team without a name adds no header row
        int players = doc.query("homeSquad").size() + player.size();
        if (players > 0)
        {
            cells.commit();
        }
        else
        {
            // no players: the rows of an earlier update are cleared, not left behind the message
            list.beginUpdate().commit();
        }
        // The feedback state follows the same count: Empty with a message when there are no
        // players, Hidden otherwise.
        if (players == 0)
        {
            feedback.setState(AsyncFeedbackView.FeedbackState.Empty, "No Team Info Currently Available");
        }
        else
        {
            feedback.setState(AsyncFeedbackView.FeedbackState.Hidden);
        }
    }

    /**
     * Declared as an inner (non-static) class because bind reads getArgs() of the enclosing
     * fragment to check the sport.
     */
    public class TeamCell extends Cell
    {
        private JsonEl player;

        public TeamCell(JsonEl player)
        {
            super(R.layout.livematch_team_cell);
            this.player = player;
        }

        @Override
        public void bind(View v)
        {
            ViewBinder vb = new ViewBinder(v).text(R.id.text, player.prop("playerName"));
            // The squad number and substitute marker apply only outside cricket. A substituteInfo
            // of "yes" in any letter case shows the marker. For cricket, these views keep the
            // state their layout gives them.
            if (getArgs().match().getSportType() != SportType.Cricket)
            {
                vb.visibility(R.id.number, true).text(R.id.number, player.prop("playerSquadNumber"));
                vb.visibility(R.id.sub, player.prop("substituteInfo").equalsIgnoreCase("Yes"));
            }
        }
    }
}
