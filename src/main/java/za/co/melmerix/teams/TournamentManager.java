/*
 * Hosts either a TeamPicker or a TournamentTabs in the content container and reports which app
 * section is showing. On resume it applies the section in args: if the tabs are already present it
 * selects that section, and if the container is empty it opens the tournament saved in
 * preferences, or a tournament picker when none is saved. Picking a tournament saves its id and
 * name to preferences, pushes the tabs and hides the loading view. args survives recreation
 * through the saved-instance bundle.
 */
package za.co.melmerix.teams;

import android.os.Bundle;
import android.view.View;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.sport24.livescoring.R;

import za.co.melmerix.AppSection;
import za.co.melmerix.services.Tournament;

@Layout(name = "team_manager")
public class TournamentManager extends Fragment implements TeamPicker.TournamentListener {

    /**
     * Preference keys for the last picked tournament, which let later visits skip the picker.
     */
    private static final String PREF_TOURNAMENT_ID = "tournamentId";
    public static final String PREF_TOURNAMENT_NAME = "tournamentName";

    @InjectView
    View loading;

    /**
     * Set in onCreate from saved state or the arguments, then set again from the arguments in
     * afterViewCreated.
     */
    TournamentManager.Builder args;

    private static final String STATE_KEY_ARGS = "ARGS";

    public static class Builder extends Fragment.Builder<TournamentManager> {
        private static final String KEY_MODE = "mode";
        private static final String KEY_SECTION = "section";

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

        /**
         * The section is stored by ordinal, so changing the order of AppSection changes what saved
         * bundles mean. With no key, section() reads 0, the first constant.
         */
        public TournamentManager.Builder section(AppSection section) {
            this.bundle.putInt(KEY_SECTION, section.ordinal());
            return this;
        }

        public AppSection section() {
            return AppSection.values()[this.bundle.getInt(KEY_SECTION)];
        }
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        this.args = new TournamentManager.Builder(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title and selected tab follow the section held in args.
        setSection(this.args.section());
    }

    /**
     * TournamentListener
     */

    @Override
    public void onTeamSelect(String team) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation, args comes from the saved bundle, so a section chosen through
            // setSection is kept.
            this.args = new TournamentManager.Builder(savedInstanceState.getBundle(STATE_KEY_ARGS));
        }
        else {
            this.args = new TournamentManager.Builder(getArguments());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        // Saves the args bundle, which setSection updates with the current section.
        pOutState.putBundle(STATE_KEY_ARGS, this.args.bundle());
    }

    @Override
    public void onTournamentSelect(Tournament tournament) {
        App.log().debug(this, "tournament selected %s", tournament.getTournamentName());

        // update title to select correct tournament
        getActivity().setTitle(tournament.getTournamentName());

        // Saving these lets the next setSection on an empty container open the tabs without the
        // picker.
        App.prefs().set(PREF_TOURNAMENT_ID, tournament.getTournamentId().toString());
        App.prefs().set(PREF_TOURNAMENT_NAME, tournament.getTournamentName());

        // The tabs open on the section held in args.
        pushFragment(R.id.content, new TournamentTabs.Builder()
                .section(this.args.section())
                .tournament(tournament.getTournamentId().toString())
                .tournamentName(tournament.getTournamentName())
                .build());

        this.loading.setVisibility(View.GONE);
    }

    public void setSection(AppSection section) {
        // The section is written into args first, so a later onSaveInstanceState keeps it.
        this.args.section(section);

        android.support.v4.app.Fragment frag = getChildFragmentManager().findFragmentById(R.id.content);
        // With no saved tournament name, the section's enum name is used as the title.
        String tournamentName = App.prefs().get(PREF_TOURNAMENT_NAME, section.name());

        if (frag != null) {
            // Only a TournamentTabs child is updated; any other child, such as the picker, is left
            // as it is.
            if (!TeamPicker.class.isInstance(frag) && TournamentTabs.class.isInstance(frag)) {
                getActivity().setTitle(tournamentName);
                ((TournamentTabs) frag).setSelected(section);
            }
        }
        else {
            // An empty string stands for "no tournament saved" and sends the user to the picker.
            String tournamentId = App.prefs().get(PREF_TOURNAMENT_ID, "");
            if (StringUtils.isEmpty(tournamentId)) {
                // The picker is opened in tournament mode, so its choice returns to
                // onTournamentSelect.
                pushFragment(R.id.content,
                        new TeamPicker.Builder().mode(TeamPicker.MODE_TOURNAMENT).build());
            }
            else {
                getActivity().setTitle(tournamentName);
                pushFragment(R.id.content, new TournamentTabs.Builder()
                        .section(section)
                        .tournament(tournamentId)
                        .tournamentName(tournamentName)
                        .build());
                this.loading.setVisibility(View.GONE);
            }
        }
    }

}
