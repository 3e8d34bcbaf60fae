/*
 * Main sidebar activity: its sidebar items and routes come from NigeriaConfig, and it opens on the
 * first sidebar item that has a route. On create it initializes the tracker. A background thread
 * then gives the tracker the advertising ID, the limit-ad-tracking flag, the Android ID and the
 * Wi-Fi MAC address. Each resume reports referral sources and measures a session.
 */
package com.lanviro.nigeria;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.ui.Sidebar;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.nav.Route;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SidebarActivity {
	/**
	 * Null until onCreate runs; onResume and the background thread both dereference it.
	 */
	public MobileAppTracker mobileAppTracker = null;
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_launcher_news24); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the Advertising ID AND 
		// Set Advertising ID and the user's choice for ad tracking in MobileAppTracker
		
		MobileAppTracker.init(getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY"); 
		mobileAppTracker = MobileAppTracker.getInstance();
		
		// The advertising ID lookup blocks and must not run on the main thread, so it runs on a
		// new plain thread.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				
				try {
			    	AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient
			    			.getAdvertisingIdInfo(getApplicationContext());
			    	mobileAppTracker.setGoogleAdvertisingId(advertisingIdInfo.getId(),advertisingIdInfo.isLimitAdTrackingEnabled());		        
			    	mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					App.log().info(this, "MAT INITIALIZED");
					try {
						WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						mobileAppTracker.setMacAddress(wm.getConnectionInfo().getMacAddress());
					} catch (NullPointerException ex) {
						// Mac address not registered since wifi is disabled
					}
		    	} 
		    	catch (Exception e) {
		        	e.printStackTrace();
		        	// The Android ID is set again here, so the tracker still gets it when the
		        	// advertising ID lookup fails.
		        	mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		    	}
			}
		};
		new Thread(r).start();
	}
	
	@Override
	public ArrayList<Sidebar.Item> getSidebarItems() {
		return NigeriaApp.config().getSidebar().getItems();
	}

	@Override
	public List<Route> getRoutes() {
		return NigeriaApp.config().getRoutes().getRoutes();
	}

	@Override
	public String getInitialRoute() {
		String r = "";
		// Items are scanned in sidebar order. For example, if a header item comes before routable
		// items with routes "" and "news", the result is "news". If no item has a route, an empty
		// string is returned.
		for (Sidebar.Item s : getSidebarItems()) {
			if (s instanceof Sidebar.RoutableItem) {
				Sidebar.RoutableItem ri = (Sidebar.RoutableItem) s;
				if (!StringUtils.isEmpty(ri.getRoute())) {
					r = ri.getRoute();
					break;
				}
			}
		}
		return r;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // onResume depends on onCreate having already assigned mobileAppTracker; the activity
        // lifecycle runs onCreate first.
        mobileAppTracker.setReferralSources(this);
        mobileAppTracker.measureSession();
    }
}
