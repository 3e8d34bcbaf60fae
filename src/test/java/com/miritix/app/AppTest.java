/*
 * Exercises the app layer under Robolectric: event listeners tied to an activity's resumed state,
 * preferences persisted across instances, an activity result with no fragment to receive it,
 * fragment arguments across recreation, and the app's JSON mapper. Keys and event names start with
 * test. so they stay apart from the app's own.
 */
package com.miritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.EventBus;
import com.miritix.app.impl.AppPrefImpl;
import com.miritix.services.Article;
import com.miritix.services.Comment;
import com.miritix.services.CommentSourceType;
import com.miritix.services.EntityList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void managedEventListensOnlyWhileResumed() {
		// setup() leaves the activity created, started and resumed.
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		final List<Object> got = new ArrayList<Object>();
		App.managedEvent(c.get(), "test.managed", new EventBus.Listener<Object>() {
			public void onEvent(String event, Object data) {
				got.add(data);
			}
		});
		// The pause and resume before the first trigger checks that the listener is attached again
		// on resume, not only at registration.
		c.pause().resume();
		App.events().trigger("test.managed", 1);
		c.pause();
		App.events().trigger("test.managed", 2);
		c.resume();
		App.events().trigger("test.managed", 3);
		c.pause().stop().destroy();
		// 1 and 3 are fired while resumed and 2 while paused, so only [1, 3] may arrive.
		assertEquals(Arrays.<Object>asList(1, 3), got);
	}

	@Test
	public void prefsKeepValuesAcrossInstances() {
		// Chained set calls store a String, a long and an enum under separate keys.
		App.prefs().set("test.token", "abc").set("test.updated", 42L).set("test.state", Thread.State.BLOCKED);
		// A new AppPrefImpl reads back what App.prefs() wrote, so the values are persisted and not
		// only held in that object.
		AppPrefImpl fresh = new AppPrefImpl();
		assertEquals("abc", fresh.get("test.token", (String) null));
		assertEquals(42L, fresh.get("test.updated", 0L));
		assertEquals(Thread.State.BLOCKED, fresh.get("test.state", Thread.State.NEW));
		// Setting null removes the key: has turns false, the String read gives its null default
		// and the enum read gives its default NEW.
		fresh.set("test.token", (String) null).set("test.state", (Enum<?>) null);
		assertFalse(App.prefs().has("test.token"));
		assertNull(App.prefs().get("test.token", (String) null));
		assertEquals(Thread.State.NEW, App.prefs().get("test.state", Thread.State.NEW));
	}

	@Test
	public void activityResultWithNoFragmentReachesTheActivity() {
		// Passes if onActivityResult does not throw when no fragment takes the result.
		Robolectric.buildActivity(Activity.class).setup().get().onActivityResult(1, android.app.Activity.RESULT_OK, null);
	}

	@Test
	public void fragmentKeepsItsArgumentsWhenRecreated() {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		Fragment f = new Fragment();
		// Builder.bundle turns the put values into the arguments bundle.
		f.setArguments(new Fragment.Builder<Fragment>().put("city", "Lagos").bundle());
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "f").commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// recreate rebuilds the activity; the fragment is looked up again by its tag f.
		c.recreate();
		Fragment again = (Fragment) c.get().getSupportFragmentManager().findFragmentByTag("f");
		// The arguments come back through getArgs as a Fragment.Builder, read with getString.
		assertEquals("Lagos", ((Fragment.Builder<?>) again.getArgs()).getString("city"));
	}

	/** The JSON the screens rely on, through the app's mapper: paging, C# dictionaries, enums by code. */
	@Test
	public void servicesJsonThroughAppMapper() throws Exception {
		// Page 2 of size 20 out of 41 entities; source is a string code, and the asserts below map
		// "1" to Mobile and "0" to Web.
		String page = "{\"pageNo\":2,\"pageSize\":20,\"totalEntities\":41,\"entities\":[{\"id\":\"c1\",\"body\":\"Hi\","
				+ "\"source\":\"1\",\"likes\":3,\"childComments\":[{\"id\":\"c2\",\"parentId\":\"c1\",\"source\":\"0\"}]}]}";
		EntityList<Comment> comments = App.deserialize(page, new TypeReference<EntityList<Comment>>() {});
		assertEquals(Arrays.asList(2, 20, 41), Arrays.asList(comments.getPageNo(), comments.getPageSize(), comments.getTotalEntities()));
		Comment c = comments.getEntities().get(0);
		assertEquals(CommentSourceType.Mobile, c.getSource());
		assertEquals("c1", c.getChildComments().get(0).getParentId());
		assertEquals(CommentSourceType.Web, c.getChildComments().get(0).getSource());
		String written = App.serialize(comments);
		// Writing keeps the enum as its code string and the paging fields, and a read of the
		// written text writes out identical text again.
		assertTrue(written, written.contains("\"source\":\"1\"") && written.contains("\"pageNo\":2"));
		assertEquals(written, App.serialize(App.deserialize(written, new TypeReference<EntityList<Comment>>() {})));

		// Dictionaries arrive as arrays of Key/Value objects, with a list value for keywords and a
		// string value for extendedProperties; the mapper must turn them into maps.
		String json = "{\"articleId\":\"a1\",\"keywords\":[{\"Key\":\"places\",\"Value\":[\"Lagos\",\"Abuja\"]}],"
				+ "\"extendedProperties\":[{\"Key\":\"live\",\"Value\":\"updates\"}]}";
		Article a = App.deserialize(json, Article.class);
		assertEquals(Arrays.asList("Lagos", "Abuja"), a.getKeywords().get("places"));
		assertEquals("updates", a.getExtendedProperties().get("live"));
		// A plain ObjectMapper compares parsed trees, so field order and spacing do not matter,
		// only that the maps are written back as the same Key/Value arrays.
		ObjectMapper plain = new ObjectMapper();
		JsonNode back = plain.readTree(App.serialize(a));
		assertEquals(plain.readTree(json).get("keywords"), back.get("keywords"));
		assertEquals(plain.readTree(json).get("extendedProperties"), back.get("extendedProperties"));
	}
}
