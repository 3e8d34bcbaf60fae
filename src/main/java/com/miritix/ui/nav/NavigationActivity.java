/*
 * Hosts a NavigationController over the content frame and sends back presses through it. On state
 * save it stores the current route's path and args, so tryResumeLastRoute can navigate there again
 * from a restored bundle.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.R;

public class NavigationActivity extends Activity implements NavigationContext {

	protected static final String STATE_ROUTE = "curr.route.path";
	protected static final String STATE_ROUTE_ARGS = "curr.route.args";
	protected NavigationController navigationController;

	@Override
	protected void init(Bundle bundle) {
		// Built before super.init, so anything super.init reaches through navigationController
		// already finds it set.
		this.navigationController = new NavigationController(this, R.id.content_frame, this);
		super.init(bundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (navigationController.currentRoute() != null) {
			outState.putString(STATE_ROUTE, navigationController.currentRoute().path);
			if (navigationController.currentRoute().args != null) {
				outState.putBundle(STATE_ROUTE_ARGS, navigationController.currentRoute().args);
			}
		}
	}

	@Override
	public void onBackPressed() {
		navigationController.navigateBack();
	}

	public void navigateTo(String route, Bundle args) {
		getNavigationController().navigateTo(route, args);
	}

	public void navigateTo(String route) {
		getNavigationController().navigateTo(route);
	}

	public NavigationController getNavigationController() {
		return navigationController;
	}

	@Override
	public void navigateBack(NavigationController controller) {
		// Calls the superclass back handling rather than this class's onBackPressed, which would
		// hand control to the controller again and loop.
		super.onBackPressed();
	}

	protected boolean tryResumeLastRoute(Bundle bundle){
		try{
			if (bundle != null && bundle.containsKey(STATE_ROUTE)) {
				App.log().debug(this,"attempting to restore navigation to: %s",bundle.getString(STATE_ROUTE));
				if (bundle.containsKey(STATE_ROUTE_ARGS)) {
					navigationController.navigateTo(bundle.getString(STATE_ROUTE), bundle.getBundle(STATE_ROUTE_ARGS));
				} else {
					navigationController.navigateTo(bundle.getString(STATE_ROUTE));
				}
				// True once a saved path is found, even if no route matched, because the
				// controller logs navigation failures instead of throwing them.
				return true;
			}
		}catch(Exception e){
			App.log().error(this, e);
		}
		return false;
	}

}
