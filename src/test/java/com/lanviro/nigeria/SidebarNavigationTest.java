/*
 * Drives the main activity's sidebar and back stack under Robolectric. The first test clicks each
 * routable row in turn and checks that the title, checked row and shown fragment match the route
 * from the app config, then presses back through the recorded history and finally out of the
 * activity. The other two tests pause and resume the activity around navigation and check that
 * resuming neither drops nor reopens a route. A helper finds a config route by its name.
 */
package com.lanviro.nigeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import com.miritix.ui.Sidebar;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.Route;

/** Job 2: every sidebar route from the config, then back through them; title, row and screen follow. */
@RunWith(RobolectricTestRunner.class)
public class SidebarNavigationTest {

	@Test
	public void sidebarRoutesThenBack() {
		MainActivity a = AppRun.start();
		ListView list = a.getSidebar().getList();
		List<String> titles = new ArrayList<String>();
		List<Integer> rows = new ArrayList<Integer>();
		List<Class<?>> views = new ArrayList<Class<?>>();
		// Index 0 of the three parallel lists holds the starting screen, so the back loop returns
		// to it last.
		titles.add(AppRun.title(a));
		rows.add(list.getCheckedItemPosition());
		views.add(a.getNavigationController().currentView().getClass());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Skips rows that are not simple items, header rows, and the start row recorded in
			// rows.get(0), so every recorded entry is a distinct navigation.
			if (!(o instanceof Sidebar.SimpleItem) || ((Sidebar.SimpleItem) o).isHeader() || i == rows.get(0))
				continue;
			Sidebar.SimpleItem item = (Sidebar.SimpleItem) o;
			// A real row view is built so the click goes through the list's normal item-click
			// path; position and id are both i.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// Pending work has to run before the shown view is read, or the previous screen would
			// still be current.
			AppRun.idle();
			Object view = a.getNavigationController().currentView();
			BaseRoute r = route(item.getRoute());
			// the title is the route's title expression: its text, or for tournaments the chosen tournament
			String title = r.getTitle().eval(r);
			// Tournament routes evaluate to an empty title here; every other route gives the row's
			// own text.
			assertEquals(r instanceof za.co.melmerix.config.SportRoutes.TournamentRoute ? "" : item.getText(), title);
			assertEquals(title, AppRun.title(a));
			assertEquals(title, i, list.getCheckedItemPosition());
			assertTrue(title + " shows " + view, r.getFragmentClass().isInstance(view));
			titles.add(title);
			rows.add(i);
			views.add(view.getClass());
		}
		// More than eight entries means the start screen plus at least eight clicked rows, so the
		// test cannot pass with a near-empty config.
		assertTrue(titles.toString(), titles.size() > 8);
		// Starts at size - 2 because the last entry is the screen now shown; each back press must
		// bring back the previous entry, down to index 0.
		for (int k = titles.size() - 2; k >= 0; k--) {
			a.onBackPressed();
			AppRun.idle();
			assertEquals(titles.get(k), AppRun.title(a));
			assertEquals(titles.get(k), (int) rows.get(k), list.getCheckedItemPosition());
			assertEquals(titles.get(k), views.get(k), a.getNavigationController().currentView().getClass());
		}
		// Only once the whole history is unwound does back finish the activity.
		assertTrue(!a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Another screen on top and closed again (an article, the logs, the weather): the route stays. */
	@Test
	public void returningToTheActivityKeepsItsRoute() {
		AppRun.start();
		// The activity is driven through its own controller so its lifecycle can be paused,
		// stopped and restarted by hand.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity a = c.get();
		AppRun.idle();
		a.navigateTo("settings");
		AppRun.idle();
		Object shown = a.getNavigationController().currentView();
		// Stopping and restarting is what covering the activity with another screen and closing it
		// does to its lifecycle.
		c.pause().stop();
		c.restart().resume();
		AppRun.idle();
		assertEquals("Settings", AppRun.title(a));
		// assertSame demands the same view instance after the restart, not a rebuilt one of the
		// same class.
		assertSame(shown, a.getNavigationController().currentView());
		a.onBackPressed();
		AppRun.idle();
		assertEquals("News", AppRun.title(a));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** A route opened before the first start, then another one, a return to the app, and back out. */
	@Test
	public void routeOpenedBeforeTheFirstStartIsNotOpenedAgain() {
		AppRun.start();
		// Only create has run when navigateTo is called, so the route is requested before start
		// and postCreate.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity a = c.get();
		a.navigateTo("settings");
		c.start().postCreate(null).resume().visible();
		AppRun.idle();
		a.navigateTo("news");
		AppRun.idle();
		c.pause().stop();
		c.restart().resume();
		AppRun.idle();
		// Back goes from news to settings and then finishes, so settings sits in the history once
		// and was not opened a second time by the start.
		assertEquals("News", AppRun.title(a));
		a.onBackPressed();
		AppRun.idle();
		assertEquals("Settings", AppRun.title(a));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/**
	 * Returns the first config route that is a BaseRoute with this name; an unknown name fails the
	 * test with an AssertionError instead of returning null.
	 */
	private static BaseRoute route(String name) {
		for (Route r : NigeriaApp.config().getRoutes().getRoutes())
			if (r instanceof BaseRoute && name.equals(r.getRoute()))
				return (BaseRoute) r;
		throw new AssertionError("no route " + name);
	}
}
