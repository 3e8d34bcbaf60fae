/*
 * Binds one fixed path to one fragment class, setting both through the BaseRoute setters at
 * construction.
 */
package com.miritix.ui.config;

import com.miritix.app.Fragment;

/**
 * A route registered in code: a fixed path that shows the given fragment class.
 */
public class StaticRoute extends BaseRoute {

	public StaticRoute(String route, Class<? extends Fragment> fragmentClass) {
		setRoute(route);
		setFragmentClass(fragmentClass);
	}
}
