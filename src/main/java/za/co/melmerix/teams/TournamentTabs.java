/*
 * Shows one tournament as three swipeable pages (fixtures, results and logs), each a child
 * fragment built from the same tournament id and name. Arguments are wrapped in a Builder in
 * afterViewCreated, which then installs the adapter, selects the starting page and titles the
 * action bar. The adapter, getAdSection and onPageSelected all read that Builder, so they rely on
 * afterViewCreated having run first. Page changes update the sidebar selection and report a page
 * view. An options item opens the tournament team picker, and a stored preference stops its icon
 * from animating after the first use.
 */
package za.co.melmerix.teams;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AdManager;
import com.miritix.ui.Sidebar;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.TabPageIndicator;
import com.miritix.ui.TabbedViewPager;
import com.sport24.livescoring.R;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import za.co.melmerix.AppSection;
import za.co.melmerix.live.LiveScoreConfig;

@Layout(name = "tournament_tabs")
public class TournamentTabs extends TabbedViewPager implements ViewPager.OnPageChangeListener, TabPageIndicator.TabIndicatorCustomiser {
    private static final String KEY_TOURNAMENT_SEL = "tournament_selected";
    /**
     * Page indices shared by the adapter, setSelected and onPageSelected; together they fix the
     * tab order as fixtures, results, logs.
     */
    private static final int FIXTURES = 0;
    private static final int RESULTS = 1;
    private static final int LOGS = 2;
    /**
     * Null until afterViewCreated wraps the fragment arguments.
     */
    TournamentTabs.Builder args;
    @InjectService
    LiveScoreConfig liveConfig;
    boolean showMenu = true;
    /**
     * Set before the ads are created, so later unhides never create them again; it is also set
     * when liveConfig is null, so that case is not retried.
     */
    boolean adsLoaded = false;
    @InjectView
    ViewGroup topAd;
    @InjectView
    ViewGroup bottomAd;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        App.log().debug(this, "onCreateOptionsMenu");
        inflater.inflate(R.menu.tournament_tabs, menu);
        // Until the user has tapped the pick item once, its icon is swapped for an animated
        // drawable.
        if (!App.prefs().get(KEY_TOURNAMENT_SEL, false)) {
            menu.findItem(R.id.pick).setIcon(R.drawable.ic_menu_myteam_anim);
            // Starting the animation is posted to the decor view so it runs on a later pass of the
            // UI thread, once the inflated menu has been set up.
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (menu != null) {
                        MenuItem item = menu.findItem(R.id.pick);
                        // The icon may be a plain drawable by the time this runs, so it is only
                        // started when it really is an AnimationDrawable.
                        if (item != null && item.getIcon() != null && item.getIcon() instanceof AnimationDrawable) {
                            ((AnimationDrawable) item.getIcon()).start();
                        }
                    }
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        App.log().debug(this, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The cast assumes the parent fragment is a TournamentManager, which swaps its content
        // area for the team picker.
        if (item.getItemId() == R.id.pick) {
            ((TournamentManager) getParentFragment()).setFragment(
                    R.id.content,
                    new TeamPicker.Builder()
                            .mode(TeamPicker.MODE_TOURNAMENT)
                            .build());
            // Recording the tap and invalidating the menu makes onCreateOptionsMenu run again,
            // this time keeping the static icon.
            App.prefs().set(KEY_TOURNAMENT_SEL, true);
            getActivity().supportInvalidateOptionsMenu();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        if (!hide) {
            // Ad setup errors are logged rather than thrown, so a failing ad does not break
            // showing the fragment.
            try {
                loadAds();
            } catch (Exception e) {
                App.log().warn(this, e);
            }
        }
    }

    public void loadAds() {
        if (!adsLoaded) {
            adsLoaded = true;
            if (liveConfig != null) {
                // The ad section is appended to the root zone with no separator. For example, the
                // name "Super Rugby (SA)" yields the suffix "Data/SuperRugbySA".
                String section = liveConfig.getRootAdZone() + getAdSection();
                AdManager.create(topAd, section, "top");
                AdManager.create(bottomAd, section, "Bottom");
            }
        }
    }

    private String getAdSection() {
        // Every character outside ASCII letters and digits is dropped, including spaces,
        // punctuation and accented letters.
        return "Data/" + args.tournamentName().replaceAll("[^a-zA-Z0-9]", "");
    }

    @Override
    public void afterViewCreated(View v) {
        ((TabPageIndicator) indicator).setTabCustomiser(this);
        super.afterViewCreated(v);
        args = new TournamentTabs.Builder(getArguments());
        App.log().debug(this, "loading tournament tabs for %s", args.tournament());
        // ViewPager raises limits below 1 to 1, so the pages next to the current one are still
        // kept.
        getPager().setOffscreenPageLimit(0);
        setAdapter(new Adapter(getChildFragmentManager()));
        // With no section argument, the Builder returns FIXTURES.
        setSelected(args.section());
        ((Activity) getActivity()).getSupportActionBar().setTitle(args.tournamentName());
        ((PageIndicator) indicator).setOnPageChangeListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        AppSection section;
        // Any page other than FIXTURES or LOGS is treated as RESULTS here.
        if (page == FIXTURES) {
            section = AppSection.FIXTURES;
        } else if (page == LOGS) {
            section = AppSection.LOGS;
        } else {
            section = AppSection.RESULTS;
        }
        SidebarActivity activity = (SidebarActivity) getActivity();
        // Sidebar items are looked up by the enum constant's name; if none matches, the sidebar is
        // left alone.
        Sidebar.Item selected = activity.getSidebar().getItem(section.name());
        if (selected != null) {
            activity.getSidebar().setSelected(selected, true);
            activity.getSidebar().getAdapter().notifyDataSetChanged();
            activity.getSidebar().requestLayout();
            if (activity.getNavigationController().currentRoute() != null) {
                TournamentManager.Builder currentState = new TournamentManager.Builder(activity.getNavigationController().currentRoute().args);
                currentState.section(section);
            }
        }
        // For example, page 1 of "Currie Cup" tracks "Tournament/Listing/Results/Currie Cup"; an
        // unknown page would give "Tournament/Listing//Currie Cup".
        String label = "";
        switch (page){
            case FIXTURES:
                label = "Fixtures";
                break;
            case RESULTS:
                label = "Results";
                break;
            case LOGS:
                label = "Logs";
                break;
        }
        label += "/"+args.tournamentName();
        trackPageView("Tournament/Listing/"+label);
    }

    public void setSelected(AppSection section) {
        App.log().debug(this, "setSelected %s", section.name());
        int pos;
        // Any section other than LOGS or RESULTS opens the fixtures page.
        switch (section) {
            case LOGS:
                pos = LOGS;
                break;
            case RESULTS:
                pos = RESULTS;
                break;
            default:
                pos = FIXTURES;
        }
        // The change is animated with a smooth scroll.
        getPager().setCurrentItem(pos, true);
    }

    @Override
    public TabPageIndicator.TabViewIndicator getIndicator(int position) {
        App.log().debug(this, "getIndicator %s", position);
        // Each tab shows its text with the adapter's icon placed above it.
        TabPageIndicator.TextTabViewIndicator ind = new TabPageIndicator.TextTabViewIndicator((TabPageIndicator) indicator);
        ind.iconPos = TabPageIndicator.TextTabViewIndicator.IconPos.TOP;
        int left = ind.getPaddingLeft();
        int top = ind.getPaddingTop();
        int right = ind.getPaddingRight();
        int bottom = ind.getPaddingBottom();
        ind.setBackgroundResource(R.drawable.sport_tabs_selector);
        // setting the background resets the padding, so restore it
        ind.setPadding(left, top, right, bottom);
        return ind;
    }

    /**
     * Supplies three fixed pages. FragmentPagerAdapter keeps created fragments in the child
     * fragment manager, so getItem is only called for a position that has no fragment yet.
     */
    private final class Adapter extends FragmentPagerAdapter implements IconPagerAdapter {

        private Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment res;
            // All three pages receive the same bundle, holding only the tournament id and name.
            Bundle b = new TournamentFrag._Builder()
                    .tournament(args.tournament())
                    .tournamentName(args.tournamentName())
                    .bundle();
            switch (pos) {
                case FIXTURES:
                    res = new TournamentFixtures.Builder(b).build();
                    break;
                case RESULTS:
                    res = new TournamentResults.Builder(b).build();
                    break;
                case LOGS:
                    res = new TournamentLogs.Builder(b).build();
                    break;
                default:
                    // Positions outside 0–2 are not requested while getCount returns 3.
                    res = new Fragment();
            }
            return res;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            CharSequence res;
            switch (pos) {
                case FIXTURES:
                    res = "Fixtures";
                    break;
                case RESULTS:
                    res = "Results";
                    break;
                case LOGS:
                    res = "Logs";
                    break;
                default:
                    res = "";
                    break;
            }
            return res;
        }

        @Override
        public int getIconResId(int index) {
            int res;
            switch (index) {
                case FIXTURES:
                    res = R.drawable.ic_menu_fixtures;
                    break;
                case RESULTS:
                    res = R.drawable.ic_menu_results;
                    break;
                case LOGS:
                    res = R.drawable.ic_menu_logs;
                    break;
                default:
                    // An unknown index falls back to the logs icon.
                    res = R.drawable.ic_menu_logs;
            }
            return res;
        }
    }

    /**
     * Gives typed access to this fragment's argument bundle. The section is stored as an
     * AppSection ordinal, so reading it back depends on the enum's order staying the same.
     */
    public static class Builder extends Fragment.Builder<TournamentManager> {

        private static final String KEY_TOURNAMENT = "tournament";
        private static final String KEY_SECTION = "section";
        private static final String KEY_TOURNAMENT_NAME = "tournamentName";

        public Builder() {
            super();
        }

        public Builder(Bundle arguments) {
            super(arguments);
        }

        public String tournament() {
            return bundle.getString(KEY_TOURNAMENT);
        }

        public TournamentTabs.Builder tournament(String tournament) {
            bundle.putString(KEY_TOURNAMENT, tournament);
            return this;
        }

        public String tournamentName() {
            return bundle.getString(KEY_TOURNAMENT_NAME);
        }

        public TournamentTabs.Builder tournamentName(String tournament) {
            bundle.putString(KEY_TOURNAMENT_NAME, tournament);
            return this;
        }

        public TournamentTabs.Builder section(AppSection s) {
            bundle.putInt(KEY_SECTION, s.ordinal());
            return this;
        }

        public AppSection section() {
            // A missing key gives FIXTURES; a stored ordinal outside the enum's range would throw
            // ArrayIndexOutOfBoundsException.
            return AppSection.values()[bundle.getInt(KEY_SECTION, AppSection.FIXTURES.ordinal())];
        }
    }


}
