/*
 * Fills one match row from a SportDetail: it clears the title and sets the date, both team names
 * with their logos, and the venue. Each logo is paired with a SportTextIcon built on the same view
 * from that team's name. Subclasses call bind first and then overwrite or add fields on the same
 * view.
 */
package za.co.melmerix.teams;

import android.view.View;

import com.miritix.StringUtils;
import com.miritix.ui.articles.ViewBinder;
import com.sport24.livescoring.R;

import za.co.melmerix.SportDates;
import za.co.melmerix.live.SportTextIcon;
import za.co.melmerix.live.cells.Cell;
import za.co.melmerix.services.SportDetail;

public class MatchCell extends Cell {

    public SportDetail match;

    public MatchCell(SportDetail match) {
        super(R.layout.team_cell_match);
        this.match = match;
    }

    @Override
    public void bind(View v) {
        // The time view is set to the date first; the check below may then replace it.
        ViewBinder vb = new ViewBinder(v) //
                .text(R.id.title, "") //
                .text(R.id.time, SportDates.formatMatchDateOnly(match.getMatchDate())) //
                .text(R.id.homeTeam, match.getHomeTeam())//
                .image(
                		R.id.homeIcon,
                		match.getHomeTeamLogo(),
                		new SportTextIcon(v.findViewById(R.id.homeIcon), match.getHomeTeam()))//
                .text(R.id.awayTeam, match.getAwayTeam())//
                .image(
                		R.id.awayIcon,
                		match.getAwayTeamLogo(),
                		new SportTextIcon(v.findViewById(R.id.awayIcon), match.getAwayTeam()))//
                .text(R.id.venue, match.getVenue());

        // A colon in the raw date is taken to mean it carries a time, so the time replaces the
        // date already written. The null check must come first, because contains would throw on
        // null.
        if (match.getMatchDate() != null && match.getMatchDate().contains(":")) {
            vb.text(R.id.time, SportDates.formatMatchTimeOnly(match.getMatchDate()));
        }
        // An empty venue hides its view. Otherwise the view keeps whatever visibility it already
        // has.
        if (StringUtils.isEmpty(match.getVenue())) {
            vb.visibility(R.id.venue, false);
        }
    }

}
