/*
 * Application class that plugs NigeriaConfig into the shared CMS app base. It extends the base
 * JSON mapper with the weather, sport, Nigeria-route and sidebar subtypes. It registers the
 * live-score and weather config sections as services. On create it adds a session tracker to the
 * activity listener and touches the log table off the main thread.
 */
package com.lanviro.nigeria;

import android.os.AsyncTask;

import com.android.lifecycle.LifecycleWrapper;
import com.miritix.analytics.flurry.FlurrySessionTracker;
import com.miritix.logging.DbLog;
import com.miritix.ui.CmsApp;
import com.miritix.ui.Sidebar;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evsalin.WeatherConfig;
import com.evsalin.WeatherRoutes;

import za.co.melmerix.config.SportRoutes;
import za.co.melmerix.live.LiveScoreConfig;

public class NigeriaApp extends CmsApp {
	public NigeriaApp() {
		super(NigeriaConfig.class);
	}

	public static NigeriaConfig config() {
		// Casts the base's config to the class handed to the base constructor.
		return (NigeriaConfig) CmsApp.config();
	}

	public ObjectMapper createJsonMapper() {
		ObjectMapper om = super.createJsonMapper();
		// Each registerTypes call adds named subtypes, so JSON naming those types can be read by
		// this mapper.
		WeatherRoutes.registerTypes(om);
		SportRoutes.registerTypes(om);
		NigeriaRoutes.registerTypes(om);
		Sidebar.registerTypes(om);
		return om;
	}

	@Override
	protected void registerServices() {
		super.registerServices();
		registerService(LiveScoreConfig.class, config().getLiveScoreConfig());
		registerService(WeatherConfig.class, config().getWeatherConfig());
	}
	
	@Override
    public void onCreate() {
    	super.onCreate();
    	// Wraps the current listener together with the session tracker instead of replacing it.
    	this.setActivityListener(
			new LifecycleWrapper(getActivityListener(), new FlurrySessionTracker()));
    	
    	// Touch the log db off the main thread
    	new AsyncTask() {
    		@Override
    		protected Object doInBackground(Object... params) {
    			try {
    			DbLog.inst().list(); // accessing log table to create it
    			} catch (Exception ex) {
    				// If listing throws, an info entry is written instead, which also touches the
    				// table.
    				DbLog.inst().info("DbLog", "logentry table create");
    			}
    			return null;
    		}
    	}.execute();
	}
}
