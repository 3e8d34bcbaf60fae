/*
 * Shows one live match as a summary strip (team names, icons, date, status and score) above a list
 * of detail cells that is rebuilt from each feed document. The match passed in the arguments is
 * turned into JSON and sent through onUpdate once, so the strip is filled before live data
 * arrives; later feed documents take the same path. onUpdate fills the strip, then picks a
 * renderer by sport type, and each renderer appends cells to one CellBuilder that is committed
 * only if it holds cells. Tapping the strip switches the list between shown and hidden, and the
 * arrow icon follows.
 */
package za.co.melmerix.live;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ViewBinder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sport24.livescoring.R;

import java.util.ArrayList;

import za.co.melmerix.SportDates;
import za.co.melmerix.live.cells.Cell;
import za.co.melmerix.live.cells.CellBuilder;
import za.co.melmerix.live.cells.CellListView;
import za.co.melmerix.live.connection.JsonEl;
import za.co.melmerix.services.SportType;

@Layout(name = "livescore_match")
public class LiveScoreMatch extends LiveFrag
{
    /**
     * Holds the detail cells. Its content is replaced on each committed update, and
     * toggleMatchView reads its visibility to decide which way to switch.
     */
    @InjectView
    CellListView list;

    // main viewholder
    @InjectView(name = "match_name")
    TextView matchName;

    @InjectView(name = "match_date")
    TextView matchDate;

    /**
     * Combined "home - away" score, shown for every sport except cricket, which uses the separate
     * per-team score views instead.
     */
    @InjectView(name = "match_score")
    TextView matchScore;

    @InjectView(name = "matchToggle")
    ImageView matchToggleBtn;

    @InjectView(name = "matchContainer")
    View matchCt;

    // result...
    @InjectView(name = "home_icon")
    ImageView homeIcon;

    @InjectView(name = "home_team")
    TextView homeTeam;

    @InjectView(name = "home_score")
    TextView homeScore;

    @InjectView(name = "away_icon")
    ImageView awayIcon;

    @InjectView(name = "away_team")
    TextView awayTeam;

    @InjectView(name = "away_score")
    TextView awayScore;

    // private flags...
    private boolean updated;
    /**
     * Set once both icon load calls have been made, so later updates skip loading. It stays false
     * when loading throws, so the next update tries again.
     */
    private boolean iconsLoaded;

    @Override
    public void afterViewCreated(View v)
    {
        super.afterViewCreated(v);
        // Placeholder cell that stays until the first update that produces cells is committed.
        list.beginUpdate().text("waiting for live feed...").commit();
        // Pull-to-refresh is turned off; the cells only change through onUpdate.
        list.setMode(PullToRefreshBase.Mode.DISABLED);

        matchCt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMatchView();
            }
        });

        // Cricket keeps the per-team score views and hides the combined one; every other sport
        // does the reverse.
        if (getArgs().match().getSportType() == SportType.Cricket)
        {
            matchScore.setVisibility(View.GONE);
        }
        else
        {
            homeScore.setVisibility(View.GONE);
            awayScore.setVisibility(View.GONE);
            matchScore.setVisibility(View.VISIBLE);
        }

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            // Round-trips the match object through Jackson (object to JSON string to tree) so it
            // can be read with the same JsonEl paths as a feed document. Any failure is only
            // printed, and the strip stays empty until a live update arrives.
            JsonEl doc = new JsonEl(mapper.readTree(mapper.writeValueAsString(getArgs().match())));
            onUpdate(doc);
            updated = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Forcing the list to GONE first means the toggle below always ends expanded: container
        // height MATCH_PARENT, list VISIBLE, collapse arrow shown.
        list.setVisibility(View.GONE);
        toggleMatchView();

    }

    /**
     * Reads the list's current visibility before flipping it. A visible list means the container
     * shrinks to WRAP_CONTENT and the list hides; a hidden list means the container takes
     * MATCH_PARENT and the list shows. The arrow icon is chosen from the new state.
     */
    protected void toggleMatchView()
    {
        App.log().debug(this, "toggle matchView: %s", list.getVisibility() == View.VISIBLE);
        ViewGroup.LayoutParams lp = matchCt.getLayoutParams();
        lp.height = list.getVisibility() == View.VISIBLE ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        matchCt.setLayoutParams(lp);

        list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        matchToggleBtn.setImageResource(list.getVisibility() == View.VISIBLE ? R.drawable.arrow_collapse : R.drawable.arrow_expand);

        list.resizeRefreshableView();
        // Posted so that the sizes are logged after the layout pass the visibility change
        // triggers, when the measured heights reflect the new state.
        list.post(new Runnable()
        {

            @Override
            public void run()
            {
                App.log().debug(LiveScoreMatch.this, "sizes: list: %s view:%s", list.getMeasuredHeight(),
                        list.getRefreshableView().getMeasuredHeight());

                App.log().debug(LiveScoreMatch.this, "items: %s ", list.getAdapter().getCount());
            }
        });
    }

    @Override
    public void onUpdate(JsonEl doc)
    {
        updated = true;
        App.log().debug(this, "OnUpdate");
        // Every step below touches injected views. An update that arrives before they exist only
        // sets the flag and renders nothing.
        if (isViewCreated)
        {
            matchDate.setText(SportDates.formatMatchDateOnly(doc.text("matchSummary.fixtureDate")));
            matchName.setText(doc.text("matchStatus"));

            homeTeam.setText(doc.text("homeTeam.teamName"));
            awayTeam.setText(doc.text("awayTeam.teamName"));
            homeScore.setText(doc.text("homeTeamScore"));
            awayScore.setText(doc.text("awayTeamScore"));

            // "0" is passed as the fallback for each score; home "3" and away "1" give "3 - 1".
            matchScore.setText(String.format("%s - %s", StringUtils.value(doc.text("homeTeamScore"), "0"),
                    StringUtils.value(doc.text("awayTeamScore"), "0")));

            if (!iconsLoaded)
            {
                try
                {
                    // An empty URL skips that icon, but the flag below is still set, so that icon
                    // is not requested on later updates.
                    if (StringUtils.isNotEmpty(doc.text("homeImageUrl")))
                    {
                        CmsApp.imageLoader(getActivity()).load(doc.text("homeImageUrl")).into(homeIcon);
                    }

                    if (StringUtils.isNotEmpty(doc.text("awayImageUrl")))
                    {
                        CmsApp.imageLoader(getActivity()).load(doc.text("awayImageUrl")).into(awayIcon);
                    }

                    iconsLoaded = true;
                    App.log().debug(this, "loading icons...");
                }
                catch (Exception e)
                {
                    App.log().warn(this, e);
                }
            }

            // One builder collects every cell for this update and is committed once, further down.
            CellBuilder cells = list.beginUpdate();

            // Sport types other than these three add no cells, so the commit below is skipped for
            // them.
            if (getArgs().match().getSportType() == SportType.Cricket)
            {
                renderCricketUpdate(doc, cells);

            }
            else if (getArgs().match().getSportType() == SportType.Football)
            {
                renderFootballUpdate(doc, cells);
            }

            else if (getArgs().match().getSportType() == SportType.Rugby)
            {
                renderRugbyUpdate(doc, cells);
            }

            App.log().debug(this, "Updated %s cells", cells.size());

            // Skipping the commit for an empty builder keeps whatever the list showed before, such
            // as the waiting text.
            if (cells.size() > 0)
            {
                cells.commit();
            }
            else
            {
                App.log().debug(this, "no cells to commit...");
            }

            App.log().debug(this, "measured height: %s", list.getRefreshableView().getMeasuredHeight());

            // A visible list whose inner view measures under 2 pixels tall has not been laid out
            // with its new content yet, so a layout pass and a resize are requested.
            if (list.getVisibility() == View.VISIBLE && list.getRefreshableView().getMeasuredHeight() < 2)
            {
                App.log().debug(this, "resizing: %s", list.getRefreshableView().getMeasuredHeight());
                getView().requestLayout();
                list.resizeRefreshableView();
            }
        }
    }

    /**
     * Football detail: an optional venue line, a GOALS section, then the yellow and red card
     * sections.
     */
    private void renderFootballUpdate(JsonEl doc, CellBuilder cells)
    {
        if (StringUtils.isNotEmpty(doc.text("matchDetail.venueName")))
        {
            cells.text(R.layout.livematch_cell_location, doc.text("matchDetail.venueName"));
        }

        addSection(doc, cells, "goalScorers", "GOALS");
        addCards(doc, cells);
    }

    /**
     * Rugby detail: an optional venue line, then four scoring sections in a fixed order, each
     * always with a header, then the card sections.
     */
    private void renderRugbyUpdate(JsonEl doc, CellBuilder cells)
    {
        if (StringUtils.isNotEmpty(doc.text("matchDetail.venueName")))
        {
            cells.text(R.layout.livematch_cell_location, doc.text("matchDetail.venueName"));
        }

        addSection(doc, cells, "tryScorers", "TRIES");

        addSection(doc, cells, "conversionScorers", "CONVERSIONS");

        addSection(doc, cells, "dropGoalScorers", "DROP GOALS");

        addSection(doc, cells, "penaltyScorers", "PENALTIES");

        addCards(doc, cells);
    }

    /**
     * Always adds the title header, then one cell that sets the queried array's home entries
     * against its away entries. Entries are assigned by trimmed teamId: with homeId "12" and
     * awayId "34", entries " 12", "34" and "56" give one home entry and one away entry, and the
     * third is dropped. An empty array yields the placeholder cell instead.
     */
    protected void addSection(JsonEl doc, CellBuilder cells, String query, String title)
    {
        JsonEl results = doc.query(query);

        cells.header(title);
        if (results.size() > 0)
        {
            String homeId = doc.text("homeTeam.teamId").trim();
            String awayId = doc.text("awayTeam.teamId").trim();
            ArrayList<JsonEl> home = new ArrayList<>();
            ArrayList<JsonEl> away = new ArrayList<>();
            for (int i = 0; i < results.size(); i++)
            {
                JsonEl el = results.get(i);
                if (homeId.equals(el.prop("teamId").trim()))
                {
                    home.add(el);
                }
                else if (awayId.equals(el.prop("teamId").trim()))
                {
                    away.add(el);
                }
            }
            cells.cell(new SectionCell(home, away));
            App.log().debug(this, "section %s %s %s", query, home.size(), away.size());
        }
        else
        {
            cells.cell(new EmptySectionCell());
            App.log().debug(this, "empty section %s", query);
        }
    }

    /**
     * Splits each team's discipline list into yellow and red cards and always emits both headers.
     * Each header is followed by a cards cell, or by the placeholder when neither team has that
     * colour.
     */
    private void addCards(JsonEl doc, CellBuilder cells)
    {
        // --- cards....
        JsonEl hcards = doc.query("homeTeamDiscipline");
        JsonEl acards = doc.query("awayTeamDiscipline");

        ArrayList<JsonEl> hycards = new ArrayList<>();
        ArrayList<JsonEl> aycards = new ArrayList<>();
        ArrayList<JsonEl> hrcards = new ArrayList<>();
        ArrayList<JsonEl> arcards = new ArrayList<>();

        App.log().debug(this, "cards update homeTeamDiscipline:%s awayTeamDiscipline:%s", hcards.size(), acards.size());

        sortCards(hcards, hycards, hrcards);
        sortCards(acards, aycards, arcards);

        cells.header("YELLOW CARDS");
        if (hycards.size() > 0 || aycards.size() > 0)
        {
            cells.cell(new CardsCell(hycards, aycards));
            App.log().debug(this, " y cards %s %s", hycards.size(), aycards.size());
        }
        else
        {
            cells.cell(new EmptySectionCell());
        }

        cells.header("RED CARDS");
        if (hrcards.size() > 0 || arcards.size() > 0)
        {
            cells.cell(new CardsCell(hrcards, arcards));
            App.log().debug(this, "r cards %s %s", hrcards.size(), arcards.size());
        }
        else
        {
            cells.cell(new EmptySectionCell());
        }
    }

    /**
     * Appends to the caller's lists in source order. cardType is matched case-insensitively, so
     * "y" counts as yellow; any other type is ignored.
     */
    protected void sortCards(JsonEl cards, ArrayList<JsonEl> ycards, ArrayList<JsonEl> rcards)
    {
        for (int i = 0; i < cards.size(); i++)
        {
            JsonEl n = cards.get(i);
            String type = n.prop("cardType");

            if ("Y".equalsIgnoreCase(type))
            {
                ycards.add(n);
            }
            else if ("R".equalsIgnoreCase(type))
            {
                rcards.add(n);
            }
        }
    }

    /**
     * Cricket detail: status text and an optional venue, then every innings, newest first. Each
     * innings gets a heading, a batting table, a bowling table and the fall of wickets.
     */
    private void renderCricketUpdate(JsonEl doc, CellBuilder cells)
    {
        JsonEl innings = doc.query("inningsList");
        if (StringUtils.isNotEmpty(doc.text("matchStatus")))
        {
            cells.text(doc.text("matchStatus"));
        }

        if (StringUtils.isNotEmpty(doc.text("matchDetail.venueName")))
        {
            cells.text(R.layout.livematch_cell_location, doc.text("matchDetail.venueName"));
        }

        if (innings != null)
        {
            // latest innings first
            for (int i = innings.size() - 1; i >= 0; i--)
            {
                JsonEl inning = innings.get(i);
                if (inning != null)
                {
                    cells.header(R.layout.livematch_innings_header, inning.prop("heading"));

                    // The header row and the data rows share five columns: a name column, then
                    // four figures in the header's order.
                    cells.grid(R.layout.livematch_cell_grid5_header, "BATTING", "R", "B", "4's", "6's");
                    JsonEl batting = inning.child("batsmen");

                    for (int b = 0; b < batting.size(); b++)
                    {
                        JsonEl batsman = batting.get(b);

                        // The first column is HTML: the batsman's name in bold, with the dismissal
                        // text in small type on the next line.
                        cells.grid(R.layout.livematch_cell_grid5, Html.fromHtml(String.format("<b>%s</b><br/><small>%s</small>", batsman.prop("name"),
                                batsman.prop("wicket"))), batsman.prop("runs"), batsman.prop("balls"), batsman.prop("fours"), batsman.prop("sixes"));
                    }

                    cells.grid(R.layout.livematch_cell_grid5_header, "BOWLING", "O", "M", "R", "W");
                    JsonEl bowling = inning.child("bowlers");
                    for (int b = 0; b < bowling.size(); b++)
                    {
                        JsonEl bowler = bowling.get(b);

                        cells.grid(R.layout.livematch_cell_grid5, Html.fromHtml(String.format("<b>%s</b>", bowler.prop("name"))), bowler.prop("overs"),
                                bowler.prop("maidens"), bowler.prop("runs"), bowler.prop("wickets"));

                    }

                    String fallOfWickets = inning.prop("fallOfWicketList");
                    StringBuilder sb = new StringBuilder();

                    // String.split never returns null or an empty array here, so the header is
                    // always added. "1-10, 2-35" becomes the two lines "1-10" and "2-35"; an empty
                    // string gives one blank line.
                    String[] wickets = fallOfWickets.split(",");
                    if (wickets != null && wickets.length > 0)
                    {
                        cells.text(R.layout.livematch_cell_header, "FALL OF WICKETS");
                        // Putting the newline before every entry but the first joins the lines
                        // without a trailing break.
                        boolean first = true;
                        for (String wicket : wickets)
                        {
                            if (first)
                            {
                                first = false;
                            }
                            else
                            {
                                sb.append("\n");
                            }
                            sb.append(wicket.trim());
                        }
                        cells.text(sb.toString());
                    }

                }
            }
        }
    }

    @Override
    public String getTitle()
    {
        return "Live Score";
    }

    /**
     * Creates this fragment through LiveBuilder; the Bundle constructor hands the given arguments
     * to LiveBuilder.
     */
    public static class Builder extends LiveBuilder<LiveScoreMatch>
    {
        public Builder()
        {
        }

        public Builder(Bundle args)
        {
            super(args);
        }
    }

    /**
     * Placeholder for a section with nothing to list. It uses the section layout, with "None" on
     * both sides and "0 - 0" in the middle.
     */
    public static class EmptySectionCell extends Cell
    {
        public EmptySectionCell()
        {
            super(R.layout.livematch_cell_section);
        }

        @Override
        public void bind(View v)
        {
            new ViewBinder(v).text(R.id.home, "None").text(R.id.value, String.format("%s - %s", 0, 0)).text(R.id.away, "None");
        }

    }

    /**
     * Shows two lists of events side by side with their counts in the middle; two home entries and
     * one away entry give "2 - 1".
     */
    public static class SectionCell extends Cell
    {
        private ArrayList<JsonEl> home;
        private ArrayList<JsonEl> away;
        /**
         * Keys that getValues reads at bind time. They are not final, so CardsCell can point them
         * at card fields.
         */
        String SCORE_TIME = "scoreTime";
        String PLAYER_NAME = "playerName";

        public SectionCell(ArrayList<JsonEl> home, ArrayList<JsonEl> away)
        {
            super(R.layout.livematch_cell_section);
            this.home = home;
            this.away = away;
        }

        @Override
        public void bind(View v)
        {
            new ViewBinder(v).text(R.id.home, getValues(home, true))
                             .text(R.id.value, String.format("%s - %s", home.size(), away.size()))
                             .text(R.id.away, getValues(away, false));
        }

        /**
         * Each entry becomes one line that ends in a newline, the last line included. Home lines
         * put the name first ("Smith 23'"), away lines put the minute first ("23' Smith"). An
         * empty list gives "None", which also covers a section whose entries matched neither team.
         */
        protected String getValues(ArrayList<JsonEl> players, boolean home)
        {
            String result = "";
            if (players.size() == 0)
            {
                result = "None";
            }
            else
            {
                for (int i = 0; i < players.size(); i++)
                {
                    JsonEl p = players.get(i);
                    if (home)
                    {
                        result += p.prop(PLAYER_NAME) + " " + p.prop(SCORE_TIME) + "'\n";
                    }
                    else
                    {
                        result += p.prop(SCORE_TIME) + "' " + p.prop(PLAYER_NAME) + "\n";
                    }
                }
            }
            return result;
        }
    }

    /**
     * Reuses the section layout and line format for cards by swapping the keys after the base
     * constructor has run. This works because the keys are only read at bind time. The middle then
     * shows card counts.
     */
    public static class CardsCell extends SectionCell
    {
        public CardsCell(ArrayList<JsonEl> home, ArrayList<JsonEl> away)
        {
            super(home, away);
            SCORE_TIME = "cardTime";
            PLAYER_NAME = "cardReceiverPlayerName";
        }
    }
}
