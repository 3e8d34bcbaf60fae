/*
 * Shows one live match as three swipeable tabs (match, commentary and team), with a share action
 * and three ad slots. While resumed, it subscribes to the match feed and to that feed's
 * "/comments" feed through ConnectionManager. Update and transform events on the match feed are
 * passed to the match and team tabs, and those on the comments feed to the comments tab. The pager
 * adapter creates the tab fragments and keeps them in fields so doUpdate can reach them; until a
 * tab exists, its updates are only logged. Pausing unsubscribes both feeds and drops the
 * documents.
 */
package za.co.melmerix.live;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.EventBus;
import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.SocialUtils;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AdManager;
import com.miritix.ui.TabPageIndicator;
import com.miritix.ui.TabbedViewPager;
import com.sport24.livescoring.R;
import com.viewpagerindicator.PageIndicator;

import za.co.melmerix.live.connection.ConnectionManager;
import za.co.melmerix.live.connection.JsonEl;
import za.co.melmerix.live.connection.LiveDocument;
import za.co.melmerix.services.SportType;

@Layout(name="livescore_tabs")
public class LiveMatchTabs extends TabbedViewPager
implements ViewPager.OnPageChangeListener, TabPageIndicator.TabIndicatorCustomiser {

    /**
     * Page indexes used by the adapter, the page titles and analytics. Together they must cover 0
     * to 2, matching getCount of 3.
     */
    private static final int COMMENTS = 1;
    public static final String ROUTE = "livescore/livematch/tabs";
    private static final int MATCH = 0;
    private static final int TEAM = 2;

    @InjectService
    LiveScoreConfig liveConfig;
    private Builder args;

    @InjectView
    ViewGroup topAd;
    @InjectView
    ViewGroup backgroundAd;
    @InjectView
    ViewGroup bottomAd;

    LiveDocument matchDoc;
    LiveDocument commentDoc;

    protected LiveScoreMatch matchTab;
    protected LiveScoreComments commentsTab;
    protected LiveScoreTeam teamTab;

    public LiveMatchTabs() {
    }

    /**
     * The event payload is ignored and the whole current root is re-read. The null check drops
     * events that arrive after onPause cleared the document.
     */
    EventBus.Listener<Object> matchListener = new EventBus.Listener<Object>() {
        @Override
        public void onEvent(String evt, Object obj) {
            if (matchDoc != null)
                doUpdate(matchDoc);
        }
    };
    EventBus.Listener<Object> commentListener = new EventBus.Listener<Object>() {
        @Override
        public void onEvent(String evt, Object obj) {
            if (commentDoc != null)
                doUpdate(commentDoc);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the tab fields, the documents and adsLoaded when the activity
        // is recreated.
        setRetainInstance(true);
        this.args = new Builder(getArguments());
        setHasOptionsMenu(true);
        App.log().debug(this, "starting live match %s", this.args.matchFeed());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is added only if missing, because options menu creation can run again on
        // a menu that already holds it.
        if (menu.findItem(R.id.share) == null) {
            MenuItem shareMenu = menu.add(0, R.id.share, 0, "Share");
            shareMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Subscribing here only reads the current root for the share text, so it is
                    // unsubscribed again at once. Cricket uses a format without the competition name.
                    JsonEl doc = ConnectionManager.subscribe(args.matchFeed()).getRoot();
                    ConnectionManager.unsubscribe(args.matchFeed());
                    String title = "";
                    if (args.match().getSportType() == SportType.Cricket) {
                        title = String.format("%s %s - %s %s - %s \n%s\n%s", doc.text("homeTeam.teamName"), doc.text("homeTeamScore"), doc.text("awayTeamScore"), doc.text("awayTeam.teamName"), doc.text("matchStatus"), "http://www.scorehub.example/LiveScoring", " (Sent via ScoreHub Live Scoring App)");
                    } else {
                        title = String.format("%s : %s %s - %s %s - %s \n%s\n%s", doc.text("matchSummary.competitonName"), doc.text("homeTeam.teamName"), doc.text("homeTeamScore"), doc.text("awayTeamScore"), doc.text("awayTeam.teamName"), doc.text("matchStatus"), "http://www.scorehub.example/LiveScoring", " (Sent via ScoreHub Live Scoring App)");
                    }
                    SocialUtils.shareItem(getActivity(), null, null, title);
                    return true;
                }
            });
            shareMenu.setIcon(R.drawable.ic_action_social_share);
            MenuItemCompat.setShowAsAction(shareMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


	public void afterViewCreated(View view) {
        ((TabPageIndicator) indicator).setTabCustomiser(this);
        super.afterViewCreated(view);
        // A limit of 2 keeps all three pages created at once, so tabs that are not visible still
        // stay current with feed updates.
        getPager().setOffscreenPageLimit(2);

        setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            public int getCount() {
                return 3;
            }

            // Each new tab is also stored in its field so doUpdate can reach it. The plain
            // Fragment fallback is not reached while getCount is 3.
            public Fragment getItem(int pos) {
                switch (pos) {
                    case LiveMatchTabs.MATCH: {
                        LiveMatchTabs.this.matchTab = new LiveScoreMatch.Builder().matchFeed(args.matchFeed()).match(args.match()).build();
                        return LiveMatchTabs.this.matchTab;
                    }
                    case LiveMatchTabs.COMMENTS: {
                        LiveMatchTabs.this.commentsTab = new LiveScoreComments.Builder().matchFeed(args.matchFeed()).match(args.match()).build();
                        return LiveMatchTabs.this.commentsTab;
                    }
                    case LiveMatchTabs.TEAM: {
                        LiveMatchTabs.this.teamTab = new LiveScoreTeam.Builder().matchFeed(args.matchFeed()).match(args.match()).build();
                        return LiveMatchTabs.this.teamTab;
                    }
                }
                return new Fragment();
            }

            public CharSequence getPageTitle(int position) {
                // A throw-away tab gives the title: getItem would replace the tabs kept for doUpdate.
                return (position == LiveMatchTabs.MATCH ? new LiveScoreMatch() : position == LiveMatchTabs.COMMENTS
                        ? new LiveScoreComments() : new LiveScoreTeam()).getTitle();
            }
        });
        ((PageIndicator) indicator).setOnPageChangeListener(this);
    }

    /**
     * Ad failures are logged so they don't stop the fragment from starting.
     */
    public void onStart() {
        super.onStart();
        try {
            loadAds();
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    /**
     * Subscribes on every resume, paired with the unsubscribes in onPause. The comments feed id is
     * the match feed id followed by "/comments".
     */
    public void onResume() {
        super.onResume();
        matchDoc = ConnectionManager.subscribe(args.matchFeed());
        commentDoc = ConnectionManager.subscribe(args.matchFeed() + "/comments");

        matchDoc.on("update", matchListener);
        matchDoc.on("transform", matchListener);

        commentDoc.on("update", commentListener);
        commentDoc.on("transform", commentListener);
    }

    public void onPause() {
        super.onPause();

        ConnectionManager.unsubscribe(args.matchFeed());
        ConnectionManager.unsubscribe(args.matchFeed() + "/comments");

        matchDoc.un("update", matchListener);
        matchDoc.un("transform", matchListener);

        commentDoc.un("update", commentListener);
        commentDoc.un("transform", commentListener);
        // The documents are cleared so the null checks in the listeners skip any late events.
        matchDoc = null;
        commentDoc = null;
    }

    /**
     * Feeds are told apart by id, ignoring case. An id equal to the match feed goes to the match
     * and team tabs; any other id is treated as the comments feed.
     */
    protected void doUpdate(LiveDocument doc) {
        if (doc.getId().equalsIgnoreCase(args.matchFeed())) {
            if (matchTab != null)
                matchTab.onUpdate(doc.getRoot());
            else
                App.log().warn(this, "doc updated but matchTab was null: %s", doc.getId());

            if (teamTab != null)
                teamTab.onUpdate(doc.getRoot());
            else
                App.log().warn(this, "doc updated but teamTab was null: %s", doc.getId());
        } else {
            if (commentsTab != null)
                commentsTab.onUpdate(doc.getRoot());
            else
                App.log().warn(this, "doc updated but commentsTab was null: %s", doc.getId());
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                loadAds();
            } catch (Exception e) {
                App.log().warn(this, e);
            }
        }
    }

    /**
     * Set before the ad calls, so ads are created at most once per instance. If liveConfig is null
     * at that moment, ads are not tried again.
     */
    boolean adsLoaded = false;

    public void loadAds() {
        if (!adsLoaded) {
            adsLoaded = true;
            if (liveConfig != null) {
                // Example: a root zone of "sport/" and a rugby match in "Super Cup" give the zone
                // "sport/Rugby/Super Cup".
                String zone = liveConfig.getRootAdZone() + getAdSection();

                AdManager.create(topAd, zone, "top");
                AdManager.create(backgroundAd, zone, "Middle");
                AdManager.create(bottomAd, zone, "Bottom");
            }
        }
    }

    private String getAdSection() {
        return args.match().getSportType().name() + "/" + args.match().getMatchSummary().getCompetitonName();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Tracks a page view named from the tab and the match title, for example
     * "LiveScore/Commentary/" followed by the title. An unknown position gives an empty tab name.
     */
    public void onPageSelected(int pos) {
        String name = "";
        switch (pos) {
            case LiveMatchTabs.MATCH: {
                name = "Match";
                break;
            }
            case LiveMatchTabs.COMMENTS: {
                name = "Commentary";
                break;
            }
            case LiveMatchTabs.TEAM: {
                name = "Team";
            }
        }
        name = name + "/" + args.match().getTitle();
        trackPageView("LiveScore/" + name);
    }


    @Override
    public TabPageIndicator.TabViewIndicator getIndicator(int index) {
        App.log().debug(this, "getIndicator %s", index);
        TabPageIndicator.TextTabViewIndicator tab = new TabPageIndicator.TextTabViewIndicator((TabPageIndicator) indicator);
        tab.iconPos = TabPageIndicator.TextTabViewIndicator.IconPos.TOP;

        int pl = tab.getPaddingLeft(),
                pt = tab.getPaddingTop(),
                pr = tab.getPaddingRight(),
                pb = tab.getPaddingBottom();

            tab.setBackgroundResource(R.drawable.sport_tabs_selector);

        tab.setPadding(pl, pt, pr, pb);
        return tab;
    }

    /**
     * Typed builder so callers can set the match and feed for this screen's arguments.
     */
    public static class Builder extends LiveBuilder<LiveMatchTabs> {
        public Builder() {
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }
    }
}
