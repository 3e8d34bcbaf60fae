/*
 * Thin static wrappers that send Google Analytics events and screen views through the EasyTracker
 * bound to the application instance, logging and dropping any exception so tracking never breaks
 * the caller.
 */
package com.miritix.ui;

import com.miritix.app.App;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {
	
	public static final String CAT_ARTICLES = "Articles";
	
	/**
	 * The shorter overloads pass null for the missing action, label and value.
	 */
	public static void trackEvent(String cat){
		trackEvent(cat, null);
	}
	
	public static void trackEvent(String cat, String action){
		trackEvent(cat, action, null);
	}
	
	public static void trackEvent(String cat, String action, String label){
		trackEvent(cat, action, label, null);
	}
	
	public static void trackEvent(String cat, String action, String label, Long value){
		try {
			EasyTracker.getInstance(App.instance()).send(MapBuilder.createEvent(cat, action, label, value).build());			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void trackPageView(String page){
		try {
			Tracker t= EasyTracker.getInstance(App.instance());
			// "&cd" is the screen-name field; setting it on the shared tracker means later hits
			// also carry this page until it is set again.
			t.set("&cd", page);
			t.send(MapBuilder.createAppView().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
