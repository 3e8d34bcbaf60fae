/*
 * Extends Route with one flag telling whether handling the route shows a view at all.
 */
package com.miritix.ui.nav;

/**
 * A route that may act without showing a view. When hasUi() is false only route() runs: no
 * fragment is shown and the navigation stack is left as it is.
 */
public interface TransientRoute extends Route {
	boolean hasUi();
}
