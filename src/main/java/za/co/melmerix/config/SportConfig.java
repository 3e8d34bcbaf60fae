/*
 * Holds the sport app's configuration on top of the CMS base config. Sidebar, analytics,
 * live-score and route settings are plain bean properties. The live service URL, user name and key
 * are read from string resources on each call. init runs the base initialisation first and then
 * passes this config to the routes, so routes must be set before init is called or it throws a
 * NullPointerException.
 */
package za.co.melmerix.config;

import com.miritix.app.App;
import com.miritix.ui.Sidebar;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.config.AnalyticsConfig;
import com.sport24.livescoring.R;

import za.co.melmerix.live.LiveScoreConfig;

public class SportConfig extends CmsAppConfig {
    private AnalyticsConfig analytics;
    private LiveScoreConfig liveScoreConfig;
    private SportRoutes routes;
    private Sidebar.Config sidebar;

    public Sidebar.Config getSidebar() {
        return this.sidebar;
    }

    public void setSidebar(Sidebar.Config sidebar) {
        this.sidebar = sidebar;
    }

    public String svcUrl() {
        return App.string(R.string.wsmobileLiveUrl);
    }

    public SportRoutes getRoutes() {
        return this.routes;
    }

    public void setRoutes(SportRoutes routes) {
        this.routes = routes;
    }

    public AnalyticsConfig getAnalytics() {
        return this.analytics;
    }

    public void setAnalytics(AnalyticsConfig analytics) {
        this.analytics = analytics;
    }

    /**
     * Service credentials are not cached here, so each call reads the current resource value
     * through App.string.
     */
    public String serviceUsername() {
        return App.string(R.string.wsmobileAppName);
    }

    public String servicePassword() {
        return App.string(R.string.wsmobileApiKey);
    }

    public void init() {
        super.init();
        this.routes.init(this);
    }

    public void setLiveScoreConfig(LiveScoreConfig liveScoreConfig) {
        this.liveScoreConfig = liveScoreConfig;
    }

    public LiveScoreConfig getLiveScoreConfig() {
        return liveScoreConfig;
    }
}
