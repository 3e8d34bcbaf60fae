/*
 * Keeps a stack of visited locations and swaps fragments in one container as the app moves between
 * string-addressed routes. navigateTo lets interceptors consume a request first, then hands it to
 * the first registered Route whose isMatch accepts it. performRouteWithViewReuse hides, removes or
 * reuses fragments by reuse key, commits, then pushes, replaces or pops the stack top.
 * navigateBack re-navigates to the entry below the top, or defers to the host with one entry left.
 * As a lifecycle listener it clears fragments on stop and replays an early start route on start.
 */
package com.miritix.ui.nav;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.android.lifecycle.BaseLifecycle;
import com.android.lifecycle.UiLifecycleContainer;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.config.BaseRoute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NavigationController extends BaseLifecycle{

    /**
     * Container view id; fragments are added to it and currentView looks the shown one up by it.
     */
    int containerId;
    /**
     * Checked in insertion order by navigateTo, first match wins.
     */
    ArrayList<Route> routes = new ArrayList<Route>();
    /**
     * Last element is the current location; the one below it is where back goes.
     */
    ArrayList<NavLocation> navigationStack = new ArrayList<NavLocation>();
    private ArrayList<RouteInterceptor> interceptors = new ArrayList<RouteInterceptor>();
    private final Context context;
    private UiLifecycleContainer ct;
    /**
     * Derived from the class name, e.g. "com.miritix.ui.nav.NavigationController.navigate" and
     * "com.miritix.ui.nav.NavigationController.navigate.complete".
     */
    public final static String EVENT_NAVIGATE = NavigationController.class.getName() + ".navigate";
    public final static String EVENT_NAVIGATE_COMPLETE = EVENT_NAVIGATE + ".complete";
    /**
     * False until onStart; while false, a navigation with an empty stack is recorded in
     * startRoute.
     */
    private boolean started;
    private Route startRoute;

    public NavigationController(Context ctx, int containerId, UiLifecycleContainer ct) {
        this.context = ctx;
        this.containerId = containerId;
        this.ct = ct;
        // Registering here is what delivers onStart to this controller, and with it the replay of
        // startRoute.
        this.ct.addLifecycleListener(this);
	}

    /**
     * The top of the stack is the last element; null while nothing has been navigated to.
     */
    public NavLocation currentRoute(){
        return navigationStack.size() > 0? navigationStack.get(navigationStack.size() - 1) : null;
    }

    /**
     * The entry just below the top, the one navigateBack returns to; null with fewer than two
     * entries.
     */
    public NavLocation fromLocation(){
        return navigationStack.size() > 1? navigationStack.get(navigationStack.size() - 2) : null;
    }

    /**
     * Reads whatever fragment sits in the container now; the context must be an Activity or the
     * cast throws.
     */
    public Fragment currentView(){
        return (Fragment) ((Activity)context).getSupportFragmentManager().findFragmentById(containerId);
    }

    public void navigateTo(String route, Bundle args) {
        navigateTo(route,args,false);
    }

    /**
     * If performing a matched route throws, the error is logged and toasted and later routes are
     * still tried, so a second matching route may run. With back true the stack top is popped
     * instead of a new entry being pushed.
     */
    public void navigateTo(String route,Bundle args, boolean back){
        if (intercept(route, args))
            return;

        App.log().debug(this,"navigating to " + route);

        for (Route r : routes)
            try {
                
                if (r.isMatch(this, route, args)) {
                    performRoute(route, args, r, back);
                    return;
                }
            } catch (Exception e) {
                App.log().error(this,e);
                Ui.toast("An error occured..");
            }

        // Reached when no route matched or each matching route threw.
        App.log().warn(this,"failed to navigate to " + route);
    }

	/**
	 * check below for an alternative. 
	 */
    protected void performRoute(String route, Bundle args, Route r, boolean back) throws Exception{
    	// Subclasses can override performRoute to use another strategy; this one reuses fragments
    	// found by tag.
    	performRouteWithViewReuse(route, args, r, back);
    }
    
    /**
     * this method will perform a route, maintaining the navigation stack, 
     * 
     * throw an exception is anything goes south. 
     * 
     */
    protected void performRouteWithViewReuse(String route, Bundle args, Route newRoute, boolean back) throws Exception{
        //if we are in the recycle mode, lets find all the old instances of the view and get rid of them..
        recycle(newRoute);

        // Fired before the route's own route() call and before any fragment change, with the new
        // Route as payload; the completion event below carries the controller instead.
        App.events().trigger(EVENT_NAVIGATE, newRoute);
       
        newRoute.route(this, route, args);

        //if it has no ui then we dont do this stuff..
        if (!TransientRoute.class.isAssignableFrom(newRoute.getClass()) || ((TransientRoute) newRoute).hasUi()) {

            FragmentManager fm = ((Activity) this.context).getSupportFragmentManager();

            //routeFrag will be set if theres already a view there
            Fragment newFrag = (Fragment) fm.findFragmentByTag(newRoute.getReuseKey());
            
            App.log().debug(this, "routeFrag: %s %s", newFrag != null ? newFrag.getName() : "null", newRoute.getReuseKey());

            //currFrag wil be set if we current has a view just hidden or we are restoring, it will be null
            Fragment currFrag = null;
            
            // Stays null when the stack is empty, which the branches below treat as a first start
            // or a state restore.
            Route currentRoute = null;
            
            if (currentRoute() != null){
                currentRoute = currentRoute().route;
                
                currentRoute.beforeLeave(this, currFrag, newRoute, back);

                //check to see if the current route has a current frag shown already
                if (StringUtils.isNotEmpty(currentRoute.getReuseKey())){
                    currFrag = (Fragment) fm.findFragmentByTag(currentRoute.getReuseKey());
                    if (currFrag != null)
                        App.log().debug(this, "currentRoute: %s %s", currFrag != null ? currFrag.getName() : "null", currentRoute.getReuseKey());
                }
            }
            else if(!started){
                App.log().debug(this, "current route is null we arent started yet... route: %s, started:%s startRoute:%s", newRoute, started, startRoute);
                // Remembered so onStart can navigate here again after clearing the container.
                startRoute = newRoute;
            }
            else{
                App.log().debug(this, "current route is null - we are starting up.. route: %s, started:%s startRoute:%s", newRoute, started, startRoute);
            }

            // One transaction carries both the hide or removal of the old view and the show or add
            // of the new one, with the slide animations from beginTransaction.
            FragmentTransaction tran = beginTransaction();
            
            //if the current fragment isnt added, then clear it..
            if (currFrag != null && !currFrag.isAdded()){
                // A tagged fragment that is no longer added is dropped, so the code below treats
                // the current route as having no view.
                tran.detach(currFrag);
                currFrag = null;
            }

            if (currFrag != null) {
                // A reusable current view is only hidden so it can be shown again; if the new
                // route resolved to the same fragment it stays visible.
                if (currentRoute != null && currentRoute.isReusable()) {
                    if (currFrag != newFrag) {
                        App.log().debug(this, "hide currFrag %s - %s", currFrag.getClass(), currentRoute());
                        tran.hide(currFrag);
                    }
                } else if (currentRoute != null) {
                    // we want to remove the old current route, if we dont have a backstack
                	if (currentRoute.getReuseKey() != null && currentRoute.getReuseKey().equals(newRoute.getReuseKey())){
                        App.log().debug(this, "reuse currFrag (not removing) %s - %s", currFrag.getClass(), currentRoute());
                    }
                    else{
                        App.log().debug(this, "remove currFrag %s - %s", currFrag.getClass(), currentRoute());
                        tran.remove(currFrag);
                    }
                } else {
                    //restoring..., nothing to do.. we dont want to try remove..
                    App.log().debug(this, "currentRoute is null so we must restoring from state..");
                }
            }else{
                App.log().debug(this, "currFrag null %s", currentRoute());
            }

            // Reusable routes keep one fragment per reuse key. An added one is shown after
            // onReuseView; otherwise createView builds one and it is added with the key as tag.
            if (newRoute.isReusable()) {

                //handle rogue frags, not nice to reuse this..
                if (newFrag != null && !newFrag.isAdded()){
                	tran.detach(newFrag);
                    newFrag = null;
                }

                if (newFrag != null) {
                    newRoute.onReuseView(newFrag);

                    if (!newFrag.isAdded()) {
                        App.log().debug(this, "showing reused (readd) frag %s - %s", newFrag.getClass(), route);
                        tran.add(containerId, newFrag, newRoute.getReuseKey());
                    } else {
                        App.log().debug(this, "showing reused (show) frag %s - %s", newFrag.getClass(), route);
                        tran.show(newFrag);
                    }

                } else {
                    newFrag = newRoute.createView();
                    App.log().debug(this, "creating reusable frag %s - %s", newFrag == null ? "null" : newFrag.getClass(), route);
                    tran.add(containerId, newFrag, newRoute.getReuseKey());
                }

            } else {
                App.log().debug(this, "add frag %s - %s", newFrag == null ? "null" : newFrag.getClass(), route);
                // Non-reusable routes get a fresh view on every visit, still tagged with the reuse
                // key so a later navigation finds it as the current fragment.
                tran.add(containerId, newRoute.createView(), newRoute.getReuseKey());
            }

            // Committing allowing state loss keeps navigation after a state save from throwing;
            // the stack changes only after this commit.
            tran.commitAllowingStateLoss();
            //successfully navigated, now update navigation stack..
            if (back) {
                // Going back pops the top: from [A, B, C] back to B, C is removed and B is on top,
                // so nothing is pushed.
                if (navigationStack.size() > 0) {
                    //navigating back - clear current route
                    navigationStack.remove(navigationStack.size() - 1);
                }
            } else {
                // Forward navigation from a route whose getAddToBackStack is false replaces it:
                // [A, B] to C gives [A, C] instead of [A, B, C].
                if (currentRoute != null && currentRoute.getAddToBackStack() == false) {
                    //if the current doesnt want to be in backstack
                    //then remove it.
                    if (navigationStack.size() > 0) {
                        App.log().debug(this, "removing current from backstack: %s", currentRoute.toString());
                        navigationStack.remove(navigationStack.size() - 1);
                    }
                }
                //add new route to backstack always
                navigationStack.add(new NavLocation(newRoute, route, args));
            }

            ((Activity) context).supportInvalidateOptionsMenu();
            App.events().trigger(EVENT_NAVIGATE_COMPLETE, this);
        }
    }

    /**
     * Every transaction opened here gets slide animations on API 11 and up; recycle opens its own
     * transaction without them.
     */
    protected FragmentTransaction beginTransaction() {
        FragmentTransaction ft =
                ((Activity) context).getSupportFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return ft;
    }

    /**
     * Frees memory by removing fragments of older stack entries while their stack entries stay, so
     * returning to one later rebuilds its view once no fragment is found under its reuse key.
     */
    private void recycle(Route newRoute){
        NavLocation hist = currentRoute();
        Route curr = hist != null? hist.route : null;

        FragmentManager fm = ((Activity) this.context).getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();


        if (shouldRecycle(0)) {
            boolean commit = false;
            // The bound size - 2 skips the top two entries, the current one and the one back
            // returns to: with 5 entries only indices 0 to 2 are visited.
            for (int i = 0; i < navigationStack.size() - 2; i++) {
                Route r = navigationStack.get(i).route;

                // The incoming route, the current route and non-reusable routes are left alone;
                // fragments are looked up by getRoute(), not by reuse key.
                if (r != newRoute && r != curr && r.isReusable()) {
                    android.support.v4.app.Fragment frag = fm.findFragmentByTag(r.getRoute());
                    if (frag != null) {
                        commit = true;
                        tran.remove(frag);
                        App.log().info(this, "recycling old fragment %s %s", r.getRoute(), frag);
                    }
                }
            }

            if (commit) {
                tran.commitAllowingStateLoss();
            }
        }
    }

    /**
     * True when more than half the heap limit is allocated: 60 MB total of a 100 MB maximum gives
     * 0.6, so recycling runs. The argument is subtracted from the total first; the one call passes
     * 0.
     */
    private boolean shouldRecycle(int esitmatedReclaimed){
        return ((double) (Runtime.getRuntime().totalMemory() - esitmatedReclaimed)) / Runtime.getRuntime().maxMemory() > .5;
    }



    /**
     * The first interceptor returning true consumes the request, and one that throws is logged and
     * skipped. Back navigation passes through here too and, when consumed, leaves the stack
     * unchanged.
     */
    protected boolean intercept(String route, Bundle args) {
        if (getInterceptors().size() == 0)
            return false;

        for (RouteInterceptor r : getInterceptors())
            try {
                if (r.intercept(this, route, args))
                    return true;
            } catch (Exception e) {
                App.log().error(this,e);
            }

        return false;
    }

    public void navigateTo(String route){
        navigateTo(route,null);
    }

    /**
     * navigateTo takes the first matching route, so one added later only wins when no earlier one
     * matches.
     */
    public void addRoute(Route route){
        this.routes.add(route);
    }

    public void addRoutes(Collection<? extends Route> routes){
        this.routes.addAll(routes);
    }

    /**
     * With two or more entries the current route may consume the press as a
     * NavigateBackInterceptor. Otherwise the entry below is navigated to with its route's
     * getRoute() path and stored args, matched anew against all routes, and back set so the top is
     * popped. With one entry or none the host decides: a NavigationContext gets
     * navigateBack(this), else the activity's back handling runs.
     */
    public void navigateBack(){
        if (navigationStack.size() > 1) {
            NavLocation curr = navigationStack.get(navigationStack.size() - 1);
            
            if (curr.route instanceof NavigateBackInterceptor && ((NavigateBackInterceptor)curr.route).interceptBack())
            	return;
            	
            NavLocation back = navigationStack.get(navigationStack.size() - 2);
            try{
                navigateTo(back.route.getRoute(), back.args, true);
            }catch(Exception e){
                App.log().error(this,e);
            }
        }else if (context instanceof NavigationContext) {
            ((NavigationContext) context).navigateBack(this);
        }else Activity.class.cast(context).onBackPressed();
    }

    /**
     * Prefers the support action bar and falls back to the window title; does nothing when the
     * context is not an Activity.
     */
    public void setTitle(String text) {
        App.log().debug(this, "setTitle %s", text);
        if (context instanceof Activity) {
            Activity act = (Activity) context;

            ActionBar ab = act.getSupportActionBar();

            if (ab != null)
                ab.setTitle(text);
            else
                act.setTitle(text);
        }
    }

    /**
     * Returns the live list, so adding to it registers an interceptor directly.
     */
    public ArrayList<RouteInterceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Replaces the list object, so a list obtained earlier from getInterceptors no longer takes
     * effect.
     */
    public void setInterceptors(ArrayList<RouteInterceptor> interceptors) {
        this.interceptors = interceptors;
    }

	public void onStop(){
		App.log().debug(this, "onStop");
		cleanupFrags();
	}
	
	/**
	 * Empties the fragment manager in three passes. Each attached fragment is removed in its own
	 * transaction, and every back-stack entry is popped immediately. Fragments of stack routes
	 * other than the current one are then removed in one shared transaction, which
	 * executePendingTransactions applies at once. A failing single step is logged and the rest
	 * continue; any other failure is logged, not thrown.
	 */
	private void cleanupFrags(){
		try{
            FragmentTransaction tran = beginTransaction();
            FragmentManager fm = ((Activity) context).getSupportFragmentManager();
            
    		App.log().debug(this, "cleanupFrag - hist: %s backstack: %s, frags:%s", navigationStack.size(), fm.getBackStackEntryCount(), fm.getFragments() == null ? 0 : fm.getFragments().size());
    		
            List<android.support.v4.app.Fragment> frags = fm.getFragments();
            
            if (frags != null){
            	for(int i = 0; i < frags.size(); i++){
            		android.support.v4.app.Fragment f = frags.get(i);
            		if (f != null){
            			try{
                    		App.log().debug(this, "removing frag: %s, add:%s detach:%s hidden: %s inlayout:%s removing:%s resumed:%s visible:%s",
                    		f.getClass(),
                    		f.isAdded(), f.isDetached(), f.isHidden(), f.isInLayout(), f.isRemoving(), f.isResumed(), f.isVisible());
                        	fm.beginTransaction().remove(f).commitAllowingStateLoss();
            			}catch(Exception e){
            				App.log().warn(this, e);
            			}
            		}
            	}
            }        	
            
        	Set<String> processed = new HashSet<String>();
            // With an empty stack the loop below visits nothing, so this value only has to be
            // non-null.
            String current = currentRoute() != null? currentRoute().route.getReuseKey() : "" + System.currentTimeMillis();
            
            
    		for(int i = fm.getBackStackEntryCount(); i > 0; i--)
    			try{ 
    				fm.popBackStackImmediate();
    			}catch(Exception e){
    				App.log().warn(this, e);
    			}
            
            for(int i = 0; i < navigationStack.size(); i++)
				try{
	            	
	            	Route route = navigationStack.get(i).route;
	            	
	            	// Each reuse key is handled once even when several stack entries share it, and
	            	// the current route's key is skipped.
	            	if (!current.equals(route.getReuseKey()) &&
	            			!processed.contains(route.getReuseKey())){
	                    
	            		processed.add(route.getReuseKey());
	                	
	            		android.support.v4.app.Fragment currFrag = fm.findFragmentByTag(route.getReuseKey());
	
	            		if (currFrag != null) {
	                    	App.log().debug(this, "cleanupFrag - removing: %s", currFrag.getClass().getSimpleName());
	                    	tran.remove(currFrag);
	                	}
	            	}
            	}catch(Exception e){
            		App.log().error(this, e);
            	}
            
            
            tran.commitAllowingStateLoss();
            
            fm.executePendingTransactions();
            
		}catch(Exception e){
			App.log().error(this, e);
		}
	}

	@Override
    public void onStart(UiLifecycleContainer container) {
        super.onStart(container);
        App.log().debug(this, "onStart");
        // A restart (the stack is kept) keeps the current route's view.
    	if (currentRoute() == null) cleanupFrags();
        
        // From here on, a navigation made with an empty stack no longer overwrites startRoute.
        started = true;
        
        // startRoute is navigated to again only after cleanupFrags emptied the container (an empty
        // stack); a kept stack already holds it. It must be a BaseRoute or the cast throws.
        if (startRoute != null && currentRoute() == null){
        	navigateTo(startRoute.getRoute(), ((BaseRoute)startRoute).getCurrentArgs());
        }
    }
}
