/*
 * Starts and ends a Flurry analytics session as a lifecycle listener attached to a UI container.
 * The API key comes from a string resource, and the container must be a Context such as an
 * activity. If the container is not a Context, or the key is empty, each callback only logs a
 * warning.
 */
package com.miritix.analytics.flurry;

import android.content.Context;

import com.android.lifecycle.BaseLifecycle;
import com.android.lifecycle.UiLifecycleContainer;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.flurry.android.FlurryAgent;

public class FlurrySessionTracker extends BaseLifecycle {
	
	/**
	 * Read once, when the tracker is constructed, so the App instance and its resources must
	 * already exist at that point.
	 */
	String apiKey = App.string(R.string.flurryApiKey);
	
	@Override
	public void onStart(UiLifecycleContainer container) {
		if(container instanceof Context)
		{
			if(StringUtils.isEmpty(apiKey))
				App.log().warn(this, "flurryApiKey string has not been set");
			else
				FlurryAgent.onStartSession((Context)container, apiKey);			
		}
		else
			App.log().warn(this, "FlurrySessionTracker tracker should only be added to activities..");
	}
	
	@Override
	public void onStop(UiLifecycleContainer container) {
		if(container instanceof Context)
		{
			if(StringUtils.isEmpty(apiKey))
				App.log().warn(this, "flurryApiKey string has not been set");
			else
				FlurryAgent.onEndSession((Context)container);
		}
		else
			App.log().warn(this, "FlurrySessionTracker tracker should only be added to activities..");
	}

}
