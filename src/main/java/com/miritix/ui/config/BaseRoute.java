/*
 * Defines a navigation route that is configured from JSON, with "@type" selecting one of the
 * subclasses. The controller first tests isMatch against the route name, then calls route. route
 * stores the arguments and sets the title by evaluating the title expression against the route
 * object itself. createView and onReuseView read the arguments stored by route, so route must run
 * before them. Views are built by reflection from the fragment class. Reuse is refused on
 * low-memory devices, and the reuse key defaults to the route name.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = BaseRoute.class, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = ArticleRoute.class, name = "article"), @JsonSubTypes.Type(value = CmsCategoryRoute.class, name = "category"),
		@JsonSubTypes.Type(value = ArticleSearchRoute.class, name = ArticleSearchRoute.ROUTE), @JsonSubTypes.Type(value = WebViewRoute.class, name = WebViewRoute.ROUTE) })
public class BaseRoute implements Route {
	private String route;
	private String type;

	private String icon = "";

	private String text = "";

	// Evaluated against the route itself, so "#{text}" resolves through getText. A text of "News"
	// gives the title "News".
	private Expression title = new Expression("#{text}");

	private boolean updateTitle = true;

	// Routes that name no fragment class show a WebViewFragment.
	private Class<?> fragmentClass = WebViewFragment.class;

	private boolean reusable;
	private String reuseKey;

	// Holds the arguments of the latest route call; createView and onReuseView hand them to the
	// fragment.
	private Bundle currentArgs;

	private boolean addToBackStack = true;

	public BaseRoute() {

	}

	@Override
	public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
		// Any failure, including one from evaluating the title, is logged and reported as false
		// instead of being thrown.
		try {
			setCurrentArgs(args);
			if (title != null) {
				controller.setTitle(title.eval(this));
			}
		} catch (Exception ex) {
			App.log().error(this, ex);
			return false;
		}
		return true;
	}

	public void init() {

	}

	@Override
	public boolean beforeLeave(NavigationController controller, Fragment frag, Route next, boolean back) {
		return true;
	}

	public boolean recycle(NavigationController controller) {
		return false;
	}

	@Override
	public boolean isMatch(NavigationController controller, String route, Bundle args) {
		App.log().debug(this, "isMatch %s %s", this.route, route);
		// Exact, case-sensitive match on the route name; the route name must be set or this
		// throws.
		return this.route.equals(route);
	}

	public String getRoute() {
		return route;
	}

	protected void setRoute(String route) {
		this.route = route;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(Class<?> fragmentClazz) {
		this.fragmentClass = fragmentClazz;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Expression getTitle() {
		return title;
	}

	public void setTitle(Expression title) {
		this.title = title;
	}

	public boolean isUpdateTitle() {
		return updateTitle;
	}

	public void setUpdateTitle(boolean updateTitle) {
		this.updateTitle = updateTitle;
	}

	public Bundle getCurrentArgs() {
		return currentArgs;
	}

	public void setCurrentArgs(Bundle currentArgs) {
		this.currentArgs = currentArgs;
	}

	@Override
	public boolean isReusable() {
		// Low-memory devices never reuse views, whatever the configured flag.
		return !App.isLowMemDevice() && reusable;
	}

	public void setReusable(boolean isReusable) {
		this.reusable = isReusable;
	}

	public Fragment createView() {
		Fragment view;
		try {
			// Needs a public no-argument constructor and a Fragment subtype. Otherwise the
			// exception is caught and a WebViewFragment is built instead, without the stored
			// arguments.
			view = (Fragment) this.getFragmentClass().newInstance();
			if (currentArgs != null) {
				view.setArguments(currentArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			view = new WebViewFragment();
		}
		return view;
	}

	@Override
	public void onReuseView(Fragment frag) {
		frag.setArgs(this.getCurrentArgs());
	}

	@Override
	public String getReuseKey() {
		// A null or empty reuse key falls back to the route name, so each route gets its own reuse
		// slot.
		return StringUtils.isEmpty(reuseKey) ? this.getRoute() : reuseKey;
	}

	public void setReuseKey(String key) {
		reuseKey = key;
	}

	@Override
	public boolean getAddToBackStack() {
		return addToBackStack;
	}

	public void setAddToBackStack(boolean addToBackStack) {
		this.addToBackStack = addToBackStack;
	}

	@Override
	public String toString() {
		// Returns the route name, which is null if none was configured.
		return this.getRoute();
	}

}
