/*
 * Receives the controller, the raw route text and its args; returning false lets route matching
 * continue.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * Asked before any route is matched. Returning true stops the navigation.
 */
public interface RouteInterceptor {
	boolean intercept(NavigationController controller, String route, Bundle args);
}
