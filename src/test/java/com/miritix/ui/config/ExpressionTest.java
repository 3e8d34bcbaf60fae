/*
 * Checks Expression's #{...} substitution against a DynamicMap: dotted paths, missing keys as
 * empty, null values left as written, size() of the map and $config lookups.
 */
package com.miritix.ui.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.miritix.app.DynamicMap;

@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {

	@Test
	public void evaluatesAgainstDynamicMap() {
		DynamicMap user = new DynamicMap();
		user.put("city", "Lagos");
		DynamicMap ctx = new DynamicMap();
		ctx.put("name", "Ada");
		ctx.put("user", user);
		ctx.put("nil", null);
		Expression e = new Expression("#{name} in #{user.city}, #{name}!|#{missing}|#{nil}|#{size()}|#{$config.siteName}");
		// size() gives 3 for the three keys put, nil included.
		assertEquals("Ada in Lagos, Ada!||#{nil}|3|news", e.eval(ctx));
		assertEquals("plain text", new Expression("plain text").eval(ctx));
	}
}
