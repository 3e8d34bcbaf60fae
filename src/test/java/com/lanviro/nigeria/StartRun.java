/*
 * A single JUnit entry point rather than a check: it asserts nothing and only prints and saves
 * what the started app shows. The screen qualifiers fix a 360 by 640 dp xhdpi phone, and native
 * graphics mode lets the screenshot hold rendered pixels.
 */
package com.lanviro.nigeria;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the stand-in server, NigeriaApp and MainActivity under Robolectric, then the
 * route named by -Droute if any; prints the visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

	@Test
	public void run() throws Exception {
		AppRun.phone();
		MainActivity a = AppRun.start();
		// An empty default means no navigation, so the first route stays on screen.
		String route = System.getProperty("route", "");
		if (route.length() > 0)
			a.navigateTo(route);
		View content = a.findViewById(com.miritix.ui.R.id.content_frame);
		// More than three texts in the content frame is taken as the screen having loaded; the
		// wait follows navigateTo so it covers the chosen route.
		AppRun.waitFor(() -> AppRun.texts(content).size() > 3);
		System.out.println("== title: " + AppRun.title(a));
		System.out.println("== sidebar: " + AppRun.sidebarTexts(a));
		System.out.println("== screen: " + AppRun.texts(content));
		File png = new File("target/start.png");
		AppRun.screenshot(a, png);
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}
}
