/*
 * Registers configured analytics hits on the app event bus and sends them to Google Analytics
 * through EasyTracker. The list is filled from JSON, where the "@type" property chooses between a
 * plain AnalyticsEvent and a RouteEvent. init then subscribes each entry under its event name.
 * When that event fires, onEvent evaluates the entry's label, category and action expressions
 * against the event data, then sends either a screen view or an event hit. RouteEvent listens to
 * navigation and passes on only navigations to its configured route.
 */
package com.miritix.ui.config;

import com.miritix.EventBus;
import com.miritix.app.App;
import com.miritix.app.AppConfig;
import com.miritix.ui.cms.ConfigInit;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class AnalyticsConfig extends ArrayList<AnalyticsConfig.AnalyticsEvent> implements ConfigInit {

    @Override
    public void init(AppConfig config) {
        // Only the entries present when init runs are subscribed, so the list must be fully
        // populated before init is called.
        for (AnalyticsEvent ae : this) {
            App.events().on(ae.getEvent(), ae);
        }
    }

    /**
     * SCREEN sends a screen view named by the label, and any other value sends an event hit.
     */
    static public enum AnalyticsEventType {
        SCREEN, Event
    }

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = AnalyticsEvent.class, include = JsonTypeInfo.As.PROPERTY, property = "@type")
    @JsonSubTypes({@JsonSubTypes.Type(value = RouteEvent.class, name = "route")})
    public static class AnalyticsEvent implements EventBus.Listener<Object> {

        private String event;
        // Defaults to the shared Expression.Empty, which has no placeholders and so evaluates to
        // its own empty text. Setters replace the reference rather than change the shared
        // instance.
        private Expression category = Expression.Empty, action = Expression.Empty, label = Expression.Empty;

        // Entries that do not set analyticsType send screen views.
        private AnalyticsEventType analyticsType = AnalyticsEventType.SCREEN;
        private String type;

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Expression getLabel() {
            return label;
        }

        public void setLabel(Expression exp) {
            label = exp;
        }

        @Override
        public void onEvent(String event, Object data) {
            // The evaluated label becomes the screen name through the "&cd" parameter set on the
            // tracker. An app-view hit is then built and sent. Because the value is set on the
            // tracker itself, it also stays on later hits from that tracker.
            if (analyticsType == AnalyticsEventType.SCREEN) {
                Tracker easyTracker = EasyTracker.getInstance(App.instance());
                easyTracker.set("&cd", getLabel().eval(data));
                easyTracker.send(MapBuilder.createAppView().build());
                App.log().info(this, "on event %s -screenName:  %s", event, getLabel().eval(data));
            } else {
                // The event value argument is null, so only category, action and label are sent.
                EasyTracker.getInstance(App.instance()).send(MapBuilder.createEvent(category.eval(data), action.eval(data), getLabel().eval(data), null).build());
                // Each eval in this log call repeats the reflective evaluation done for the hit.
                App.log().info(this, "on event %s cat:%s action:%s label:%s", event, category.eval(data), action.eval(data), label.eval(data));
            }
        }

        public AnalyticsEventType getAnalyticsType() {
            return analyticsType;
        }

        public void setAnalyticsType(AnalyticsEventType analyticsType) {
            this.analyticsType = analyticsType;
        }

        public Expression getCategory() {
            return category;
        }

        public void setCategory(Expression category) {
            this.category = category;
        }

        public Expression getAction() {
            return action;
        }

        public void setAction(Expression action) {
            this.action = action;
        }
    }

    /**
     * Fires the parent's hit only for navigation events whose route object names this entry's
     * route.
     */
    public static class RouteEvent extends AnalyticsEvent {

        private String route;

        /**
         * Presets the event name to the navigation event, so configuration does not need to give
         * one.
         */
        public RouteEvent() {
            setEvent(NavigationController.EVENT_NAVIGATE);
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        @Override
        public void onEvent(String event, Object data) {
            // Data that is not a BaseRoute is ignored. The configured route must be set, because
            // it is dereferenced for every route event. The comparison ignores case, unlike
            // BaseRoute.isMatch.
            if (data instanceof BaseRoute) {
                BaseRoute route = (BaseRoute) data;
                if (this.route.equalsIgnoreCase(route.getRoute())) {
                    super.onEvent(event, data);
                }
            }
        }
    }

}
