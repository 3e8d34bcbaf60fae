/*
 * A plain holder: the constructor stores all three values as given, without checks, and the public
 * fields stay open to change afterwards.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * An entry of the navigation stack: the route that handled a navigation, the path it was reached
 * by and the args given.
 */
public class NavLocation {
	public Route route;
	public String path;
	public Bundle args;

	public NavLocation(Route route, String path, Bundle args) {
		this.route = route;
		this.path = path;
		this.args = args;
	}
}
