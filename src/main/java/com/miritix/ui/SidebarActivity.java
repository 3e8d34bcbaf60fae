/*
 * Base activity for screens with a navigation drawer: subclasses supply the sidebar entries, the
 * routes and the first route, and init wires them into the navigation controller and the Sidebar.
 * Picking an entry either logs out or navigates to its route, then closes the drawer. A logout
 * entry is added or removed to match isLoggedIn on every resume, for each route passing the
 * controller's interceptors, and after logout.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.push.PushManager;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.nav.RouteInterceptor;

import java.util.ArrayList;
import java.util.List;

@Layout(name = "activity_sidebar")
public abstract class SidebarActivity extends NavigationActivity implements Sidebar.OnItemSelectListener {


	public static final String		ITEM_LOGOUT	= "logout";
	private ActionBarDrawerToggle	drawerToggle;

	@InjectView(name = "drawer_layout")
	DrawerLayout	layout;

	@InjectView(name = "sidebar")
	private Sidebar	sidebar;

	/**
	 * Saved state from init, kept so onStart can try to resume the last route.
	 */
	private Bundle sstate;

	/**
	 * @return the sidebar
	 */
	public Sidebar getSidebar() {
		return sidebar;
	}

	/**
	 * @return the drawerToggle
	 */
	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void init(Bundle savedInstanceState) {
		this.sstate= savedInstanceState;

		setTitle("");
		super.init(savedInstanceState);

		PushManager.init(this);

		drawerToggle = createToggle();

		layout.setDrawerListener(drawerToggle);

		getNavigationController().addRoutes(getRoutes());
		sidebar.update(getSidebarItems());
		sidebar.setOnSelectListener(this);

		// Runs checkLoginState for every route that passes through the controller's interceptors,
		// so the logout entry matches the login state before each navigation; the route itself is
		// not used.
		getNavigationController().getInterceptors().add(new RouteInterceptor() {
			@Override
			public boolean intercept(NavigationController controller, String route,	Bundle args) {
				checkLoginState();
				return false;
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);


	}

	public void checkLoginState() {
		App.log().debug(SidebarActivity.this, "checklogingstate %s", isLoggedIn());
		// Looks the entry up by id, case-insensitively; any entry with this id must be a
		// SimpleItem for the cast. When logged in and it is absent, a new entry is built and needs
		// setSidebar before being added, because its bind reads the Sidebar's list. When logged
		// out, an existing entry is removed. Either change fires the Sidebar's data-source
		// listener, which re-checks the last selection.
		Sidebar.SimpleItem item = (Sidebar.SimpleItem) getSidebar().getItem(ITEM_LOGOUT);
		if(isLoggedIn()){
			if(getSidebar().getItem(ITEM_LOGOUT)==null){
				item = new Sidebar.SimpleItem();
				item.setText("Logout");
				item.setId(ITEM_LOGOUT);
				item.setIcon("drawable://ic_menu_facebook");
				item.setSidebar(getSidebar());
				getSidebar().getAdapter().getDataSource().add(item);
			}
		}else{
			if(item!=null)
				getSidebar().getAdapter().getDataSource().remove(item);
		}
	}

	public abstract ArrayList<Sidebar.Item> getSidebarItems();
	public abstract List<Route> getRoutes();
	public abstract String getInitialRoute();

	public boolean isLoggedIn(){
		return Rap.isLoggedIn();
	}
	
	public void logout() {
		Rap.logout();
		checkLoginState();
		closeDrawers();
		Ui.toast("You have been logged out");
	}

	@Override
	public void onItemSelect(Sidebar.Item item) {
		// Headers never act. The logout test is an exact equals on the id. Other routable entries
		// navigate only when their route is non-empty, and in every non-header case the drawer
		// closes after 100 ms.
		if (!item.isHeader()) {
			if(item.getId()!=null && item.getId().equals(ITEM_LOGOUT)){
				logout();
			}else if (item instanceof Sidebar.RoutableItem ){
				Sidebar.RoutableItem ri = (Sidebar.RoutableItem) item;
				App.log().debug(this, "sidebar click: %s", ri.getRoute());
				if(StringUtils.isNotEmpty(ri.getRoute())){
					getNavigationController().navigateTo(ri.getRoute(), ri.getData());
				}
			}
			Ui.runLater(new Runnable() {
				@Override
				public void run() {
					layout.closeDrawers();
				}
			}, 100);
		}
	}

	public void closeDrawers() {
	    layout.closeDrawers();
    }

	protected ActionBarDrawerToggle createToggle() {
		return new ActionBarDrawerToggle(this, layout, R.drawable.ic_navigation_drawer, R.string.empty, R.string.empty);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLoginState();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle's return value is not used; super is always called.
		drawerToggle.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every start; a restart stays on the current route. When no route can be
		// resumed, the saved state is cleared so later starts do not try it again, and the initial
		// route is shown.
		if(getNavigationController().currentRoute() == null && !tryResumeLastRoute(sstate)) {
			sstate=null;
			getNavigationController().navigateTo(getInitialRoute());
		}
		
	}
}
