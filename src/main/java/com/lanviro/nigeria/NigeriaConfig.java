/*
 * App configuration: a fixed service username and password, and the service URL read from a string
 * resource. It also holds four sections (routes, sidebar, live score, weather) with getters and
 * setters. NigeriaApp and MainActivity read these sections.
 */
package com.lanviro.nigeria;

import com.miritix.app.App;
import com.miritix.ui.Sidebar;
import com.miritix.ui.cms.CmsAppConfig;
import com.evsalin.WeatherConfig;

import za.co.melmerix.live.LiveScoreConfig;

public class NigeriaConfig extends CmsAppConfig {
	/**
	 * Null until setRoutes is called; MainActivity.getRoutes dereferences it.
	 */
	private NigeriaRoutes routes;
	/**
	 * Null until setSidebar is called; MainActivity's sidebar methods dereference it.
	 */
	private Sidebar.Config sidebar;
	private LiveScoreConfig liveScoreConfig;
	private WeatherConfig weatherConfig;

	@Override
	public String serviceUsername() {
		return "Android_News24_Nigeria";
	}

	@Override
	public String servicePassword() {
		return "YOUR_SERVICE_PASSWORD";
	}

	@Override
	public String svcUrl() {
		return App.string(R.string.wsmobileLiveUrl);
	}

	public Sidebar.Config getSidebar() {
		return sidebar;
	}

	public void setSidebar(Sidebar.Config sidebar) {
		this.sidebar = sidebar;
	}

	public NigeriaRoutes getRoutes() {
		return routes;
	}

	public void setRoutes(NigeriaRoutes routes) {
		this.routes = routes;
	}

	public void setLiveScoreConfig(LiveScoreConfig liveScoreConfig) {
		this.liveScoreConfig = liveScoreConfig;
	}

	public LiveScoreConfig getLiveScoreConfig() {
		return liveScoreConfig;
	}

	public WeatherConfig getWeatherConfig() {
		return weatherConfig;
	}
	
	public void setWeatherConfig(WeatherConfig weatherConfig) {
		this.weatherConfig = weatherConfig;
	}	
}
