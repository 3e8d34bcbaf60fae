/*
 * One callback, handed the controller whose own back history has run out.
 */
package com.miritix.ui.nav;

/**
 * The host of a NavigationController. It is asked to go back when the controller's stack has
 * nothing left to go back to.
 */
public interface NavigationContext {
	void navigateBack(NavigationController controller);
}
