/*
 * Defines the app's own route types for live-score listings, CMS section tabs and tournament
 * views. Each is a BaseRoute bound to a fragment class and a route name. registerTypes adds them
 * to a Jackson ObjectMapper under type names, so route entries in JSON config deserialize into
 * these classes. SectionRoute and TournamentRoute each carry one configured property, section or
 * tab, which is turned into fragment arguments when the route is followed or its view is built. A
 * static route for the live match tabs screen is also added.
 */
package za.co.melmerix.config;

import android.os.Bundle;

import com.miritix.EnumUtils;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.articles.CategoryTabs;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.Expression;
import com.miritix.ui.config.Routes;
import com.miritix.ui.config.StaticRoute;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

import za.co.melmerix.AppSection;
import za.co.melmerix.live.LiveMatchTabs;
import za.co.melmerix.live.LiveScoreListingsTabs;
import za.co.melmerix.teams.TournamentManager;

public class SportRoutes extends Routes {
    private static final long serialVersionUID = -5522075498982126180L;

    public static class LiveScoreRoute extends BaseRoute {
        static final String TYPE = "livescores";

        public LiveScoreRoute() {
            setFragmentClass(LiveScoreListingsTabs.class);
            setRoute(TYPE);
        }
    }

    public static class SectionRoute extends BaseRoute {
        static final String TYPE = "section";
        private String section;

        public SectionRoute() {
            setFragmentClass(CategoryTabs.class);
            setRoute(TYPE);
        }

        /**
         * Builds the CategoryTabs arguments from the current ones, adding the categories of the
         * configured section from CmsApp config and default ArticleWebView arguments. The base
         * route then navigates with that bundle in place of currentArgs.
         */
        public boolean route(NavigationController controller, String route, Bundle currentArgs) throws Exception {
            return super.route(controller, route,
                    new CategoryTabs.Builder(currentArgs).setCategories(CmsApp.config().section(this.section).getCategories())
                    .articleWebViewArgs(new ArticleWebView.Builder().bundle()).bundle());
        }

        public String getSection() {
            return this.section;
        }

        public void setSection(String section) {
            this.section = section;
        }
    }

    public static class TournamentRoute extends BaseRoute {
        public static final String TYPE = "tournament";
        private String tab;

        /**
         * The title expression refers to tournamentName, which getTournamentName below supplies
         * from preferences.
         */
        public TournamentRoute() {
            setFragmentClass(TournamentManager.class);
            setRoute(TYPE);
            setTitle(new Expression("#{tournamentName}"));
        }

        /**
         * A reused TournamentManager is switched to the configured tab, with FIXTURES passed to
         * EnumUtils.parse as the fallback section.
         */
        public void onReuseView(Fragment frag) {
            super.onReuseView(frag);
            TournamentManager tm = (TournamentManager) frag;
            tm.setSection(EnumUtils.parse(AppSection.class, getTab(), AppSection.FIXTURES));
        }

        /**
         * The parsed section is written into the current args before the base class creates the
         * fragment, so a new TournamentManager starts on that tab.
         */
        public Fragment createView() {
            App.log().debug(this, "create %s %s", getTab(), EnumUtils.parse(AppSection.class, getTab(), AppSection.FIXTURES));
            setCurrentArgs(new TournamentManager.Builder(getCurrentArgs()).section(EnumUtils.parse(AppSection.class, getTab(), AppSection.FIXTURES)).bundle());
            return super.createView();
        }

        public String getTab() {
            return this.tab;
        }

        public void setTab(String tab) {
            this.tab = tab;
        }

        /**
         * Returns an empty string when no tournament name has been stored in preferences.
         */
        public String getTournamentName() {
            return App.prefs().get("tournamentName", "");
        }
    }

    public void resgisterRoutes() {
        // This route string is the same as LiveMatchTabs.ROUTE.
        addRoute(new StaticRoute("livescore/livematch/tabs", LiveMatchTabs.class));
    }

    /**
     * The names passed here repeat each route's TYPE string as literals, so renaming a TYPE needs
     * this list changed to match or config entries stop resolving.
     */
    public static void registerTypes(ObjectMapper mapper) {
        mapper.registerSubtypes(new NamedType(LiveScoreRoute.class, "livescores"),
                new NamedType(TournamentRoute.class, "tournament"),
                new NamedType(SectionRoute.class, "section"));
    }
}
