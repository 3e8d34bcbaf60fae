/*
 * Starts the app and checks its first screen against the server's data: the sidebar lists the main
 * routes, the title is News, and the content frame shows the category tabs and at least one
 * article title the server serves.
 */
package com.lanviro.nigeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void showsSidebarAndFirstRouteArticles() {
		MainActivity a = AppRun.start();
		View content = a.findViewById(com.miritix.ui.R.id.content_frame);
		List<String> titles = new ArrayList<String>();
		// Expected titles are read from the server data, so the test follows whatever articles it
		// holds.
		for (ObjectNode article : AppRun.server().data().articles())
			titles.add(article.path("title").asText());
		// Articles show up only after the start, so the asserts wait until at least one served
		// title is on screen.
		AppRun.waitFor(() -> !Collections.disjoint(AppRun.texts(content), titles));
		List<String> side = AppRun.sidebarTexts(a);
		List<String> screen = AppRun.texts(content);
		System.out.println("title: " + AppRun.title(a) + "\nsidebar: " + side + "\nscreen: " + screen);
		assertTrue(side.toString(), side.containsAll(Arrays.asList("News", "Live Scores", "Weather", "Settings")));
		assertEquals("News", AppRun.title(a));
		// the first route is the news section: its category tabs and the first category's articles
		assertTrue(screen.toString(), screen.containsAll(Arrays.asList("Nigeria", "Business")));
		assertFalse(screen.toString(), Collections.disjoint(screen, titles));
	}
}
