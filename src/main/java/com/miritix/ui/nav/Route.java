/*
 * Contract for one destination. NavigationController runs the first registered route whose isMatch
 * accepts a path, builds or reuses its fragment tagged by getReuseKey, and reads isReusable and
 * getAddToBackStack to choose hiding or removal and stack retention.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Fragment;

public interface Route {

    public boolean isMatch(NavigationController nav, String path, Bundle args) throws Exception;
    public boolean route(NavigationController nav, String path, Bundle args) throws Exception;
    public Fragment createView();
    public void onReuseView(Fragment frag);
    public boolean isReusable();

    /**
     * can the back stack store this location
     */
    boolean getAddToBackStack();
    public String getRoute();
	public String getReuseKey();
	boolean beforeLeave(NavigationController nav, Fragment currentFrag, Route newRoute, boolean back);
}
