/*
 * A single veto hook; returning false lets the back navigation go ahead.
 */
package com.miritix.ui.nav;

/**
 * A route implementing this is asked before back navigation leaves it. Returning true stops it.
 */
public interface NavigateBackInterceptor {
	boolean interceptBack();
}
