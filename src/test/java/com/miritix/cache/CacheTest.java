/*
 * Tests the two-level cache: memory hands back the very object added, SQL behind it gives an equal
 * copy, entries go stale after a time in milliseconds, and stale rows can be cleaned or removed.
 * The last test checks that a page fetched by ArticleService can be read from the cache alone.
 */
package com.miritix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanviro.nigeria.AppRun;
import com.miritix.Callback;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.services.Comment;
import com.miritix.services.EntityList;
import com.miritix.ui.services.ArticleService;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	/**
	 * One shared TypeReference so every read deserializes to EntityList<Comment>.
	 */
	static final TypeReference<EntityList<Comment>> TYPE = new TypeReference<EntityList<Comment>>() {};

	/**
	 * Builds a one-comment page with the given body; the text goes into the JSON unescaped, so
	 * only plain words may be passed.
	 */
	static EntityList<Comment> page(String body) {
		return App.deserialize("{\"pageNo\":1,\"entities\":[{\"id\":\"c1\",\"body\":\"" + body + "\"}]}", TYPE);
	}

	/**
	 * Cache.add takes the object and its JSON together; staleMs is how long the entry stays fresh.
	 */
	static void add(String key, EntityList<Comment> value, long staleMs) {
		Cache.add(key, value, App.serialize(value), staleMs);
	}

	@Test
	public void memoryThenSqlThenExpiry() throws Exception {
		EntityList<Comment> fresh = page("fresh");
		add("test-fresh", fresh, 60000);
		assertSame(fresh, Cache.get("test-fresh", TYPE));
		Cache.clearMemCache();
		// With memory cleared the entry is rebuilt from SQL: the same body, but a different
		// object.
		EntityList<Comment> fromSql = Cache.get("test-fresh", TYPE);
		assertNotSame(fresh, fromSql);
		assertEquals("fresh", fromSql.getEntities().get(0).getBody());

		// an expired entry still answers offline (getNoExpire); an online get drops it
		add("test-old", page("old"), 1);
		// 20 ms is well past the 1 ms stale time, so the entry is expired.
		Thread.sleep(20);
		EntityList<Comment> offline = Cache.getNoExpire("test-old", null, null, TYPE);
		assertEquals("old", offline.getEntities().get(0).getBody());
		// get returns null for the stale entry, and getNoExpire then returns null too, so the
		// online read removed it.
		assertNull(Cache.get("test-old", TYPE));
		assertNull(Cache.getNoExpire("test-old", null, null, TYPE));
	}

	@Test
	public void cleanSqlCacheDropsOnlyExpiredRows() throws Exception {
		add("test-keep", page("keep"), 60000);
		add("test-drop", page("drop"), 1);
		Thread.sleep(20);
		Cache.cleanSqlCache();
		Cache.clearMemCache();
		assertEquals("keep", Cache.<EntityList<Comment>>getNoExpire("test-keep", null, null, TYPE).getEntities().get(0).getBody());
		assertNull(Cache.getNoExpire("test-drop", null, null, TYPE));
		Cache.remove("test-keep");
		assertNull(Cache.getNoExpire("test-keep", null, null, TYPE));
	}

	/** A page that getArticles fetched and stored is read back from the cache alone. */
	@Test
	public void articlePageStoredByGetArticlesIsReadBack() {
		AppRun.server();
		// Removes any page already stored under these arguments, so a later hit comes from this
		// fetch.
		Cache.remove(Cache.key("news/business", 1, 20, true, true));
		ArticleService.getArticles("news/business", 1, 20, true, false, new Callback<EntityList<Article>>() {
			public void onResult(EntityList<Article> result) {}
			public void onError(Throwable error) {}
		});
		// The callbacks do nothing; the test only waits until getArticlesFromCache finds the page.
		assertTrue(AppRun.waitFor(() -> ArticleService.getArticlesFromCache("news/business", 1, 20, true) != null));
	}
}
