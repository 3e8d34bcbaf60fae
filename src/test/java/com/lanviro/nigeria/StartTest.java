package com.lanviro.nigeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void showsSidebarAndFirstRouteArticles() {
		MainActivity a = AppRun.start();
		View content = a.findViewById(com.miritix.ui.R.id.content_frame);
		AppRun.waitFor(() -> AppRun.texts(content).size() > 3);
		List<String> side = AppRun.sidebarTexts(a);
		List<String> screen = AppRun.texts(content);
		System.out.println("title: " + AppRun.title(a) + "\nsidebar: " + side + "\nscreen: " + screen);
		assertTrue(side.toString(), side.containsAll(Arrays.asList("News", "Live Scores", "Weather", "Settings")));
		assertEquals("News", AppRun.title(a));
		// the first route is the news section: its category tabs and the first category's articles
		assertTrue(screen.toString(), screen.containsAll(Arrays.asList("Nigeria", "Business",
				"Lagos commuters welcome longer Blue Line rail hours")));
	}
}
