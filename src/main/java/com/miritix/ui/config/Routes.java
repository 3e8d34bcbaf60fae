/*
 * Collects the configured routes into one list, and can absorb other Routes managers passed to the
 * constructor. init first calls the resgisterRoutes hook (empty here). It then initialises each
 * nested manager and appends its routes, and finally calls init on every route in the merged list.
 */
package com.miritix.ui.config;

import com.miritix.app.AppConfig;
import com.miritix.app.Fragment;
import com.miritix.ui.cms.ConfigInit;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class Routes extends ArrayList<BaseRoute> implements ConfigInit {
	private static final long serialVersionUID = -6102673936191014976L;

	public Routes(Routes... routes) {
		for (Routes r : routes) {
			this.routeManagers.add(r);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so this list exists when the constructor
	 * fills it.
	 */
	private ArrayList<Routes> routeManagers = new ArrayList<Routes>();

	@Override
	public void init(AppConfig config) {
		this.resgisterRoutes();
		for (Routes r : this.routeManagers) {
			r.init(config);
			// Routes from nested managers are cast to BaseRoute in addRoute, so any other Route
			// type throws ClassCastException.
			this.addRoute(r.getRoutes().toArray(new Route[0]));
		}
		// Nested managers have already called init on their own routes, so those routes get init
		// called a second time here.
		for (BaseRoute r : this) {
			r.init();
		}
	}

	public static void registerTypes(ObjectMapper mapper) {

	}

	public void resgisterRoutes() {

	}

	public List<Route> getRoutes() {
		return new ArrayList<Route>(this);
	}

	public void addRoute(Route... route) {
		for (Route route2 : route) {
			this.add((BaseRoute) route2);
		}
	}

	public void register(Class<? extends Fragment> clazz) {
		// The route name is the fragment's fully qualified class name.
		this.addRoute(new StaticRoute(clazz.getName(), clazz));
	}
}
