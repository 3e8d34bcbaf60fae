/*
 * Keeps a two-level cache: an in-memory LRU of live objects backed by database rows of serialized
 * strings, stored as ActiveAndroid CacheEntry records. add writes to both levels; get checks
 * memory first, then the database, deserializing with Jackson type information and putting hits
 * back into memory. An entry expires once its start time plus its stale time has passed. Expired
 * rows are removed when a get finds them or in bulk by cleanSqlCache. Keys are normalized strings
 * built by key.
 */
package com.miritix.cache;

import android.support.v4.util.LruCache;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.util.List;
import java.util.Locale;

public class Cache
{
	/**
	 * Serializes bulk deletion of expired rows.
	 */
	static Object sqlCleanupLock = new Object();
    /**
     * Capacity 20 counts entries, since sizeOf is not overridden.
     */
    static LruCache<String, Entry> memCache = new LruCache(20);

    public static synchronized void cleanSqlCache() {
	    synchronized (sqlCleanupLock) {
		    try {
			    App.log().info(Cache.class, "flushing old cache..");
			    // removes entries whose lifetime has run out
			    List<CacheEntry> deleted = new Delete().from(CacheEntry.class).where("Created + Duration < ?", System.currentTimeMillis()).execute();
			    App.log().info(Cache.class, "deleted old cache entries: %s", deleted == null ? 0 : deleted.size());
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
	    }
    }

    public static void add(String key, Object mem, String file, long staleTime) {
        App.log().debug(Cache.class, "adding to cache " + key);

        try {
            // Feature phones skip the memory level and rely on the database alone.
            if (!App.isFeaturePhone()) {
                Entry e = new Entry();
                e.lastUpdate = System.currentTimeMillis();
                e.memCache = mem;
                e.staleTime = staleTime;
                memCache.put(key, e);
            }
        }
        catch (Throwable ex) {
            App.log().error(Cache.class, ex);
        }

        // Only the serialized file form goes to the database; a null file leaves the entry in
        // memory only.
        if (file != null) try {
            SqlCache.put(key, file, staleTime);
        }
        catch (Throwable ex) {
            App.log().error(Cache.class, ex);
        }
    }

    public static <T> T get(String key, Class<T> clazz) {
		return get(key, clazz, null, null);
	}

	public static <T> T get(String key, JavaType type) {
		return get(key, null, type, null);
	}

	public static <T> T get(String key, TypeReference type) {
		return get(key, null, null, type);
	}

	/**
	 * Any failure, including a deserialization error, is logged and reported as a cache miss.
	 */
	public static <T> T get(String key, Class<T> clazz, JavaType type, TypeReference typeRef) { try {
        Entry entry = memCache.get(key);

        if (entry != null) {
            // Example: an entry stored at time 1000 with staleTime 500 is served up to time 1500
            // and removed after that.
            if (entry.lastUpdate + entry.staleTime >= System.currentTimeMillis()) {
                App.log().debug(Cache.class, "mem cache hit " + key);
                return (T)entry.memCache;
            }
            else memCache.remove(key);
        }

        // check sql
        CacheEntry dbEntry = SqlCache.get(key);
        if (dbEntry != null) {
	        T val = null;
	        // The class and JavaType paths are alternatives; a TypeReference, when given, replaces
	        // their result.
	        if (clazz != null) val = App.deserialize(dbEntry.data, clazz);
	        else if (type != null) val = App.deserialize(dbEntry.data, type);

	        Object result = val;
			if (typeRef != null) {
				result = App.deserialize(dbEntry.data, typeRef);
			}

            App.log().debug(Cache.class, "file cache hit " + key);

            Entry memEntry = new Entry();
            // The memory entry takes the row's creation time, so its age matches the database
            // copy.
            memEntry.lastUpdate = dbEntry.created;
            memEntry.memCache = result;
            memCache.put(key, memEntry); // cache in memory

            return (T)(result);
        }
    }
    catch (Throwable t) {
        App.log().error(Cache.class, t);
    }

    App.log().debug(Cache.class, "cache miss " + key);

    return null;
}

	/**
	 * Unlike get, an expired database row is returned rather than deleted and is not put into
	 * memory; an expired memory entry is left in place.
	 */
	public static <T> T getNoExpire(String key, Class<T> clazz, JavaType type, TypeReference typeRef) { try {
		Entry entry = memCache.get(key);

		if (entry != null) {
			if (entry.lastUpdate + entry.staleTime >= System.currentTimeMillis()) {
				App.log().debug(Cache.class, "mem cache hit " + key);
				return (T)entry.memCache;
			}
		}

		// check sql
		CacheEntry dbEntry = SqlCache.getNoExpire(key);
		if (dbEntry != null) {
			Object result = null;
			if (clazz != null) result = App.deserialize(dbEntry.data, clazz);
			else if (type != null) result = App.deserialize(dbEntry.data, type);
			else if (typeRef != null) result = App.deserialize(dbEntry.data, typeRef);

			App.log().debug(Cache.class, "file cache hit " + key);

			return (T)result;
		}
	}
	catch (Throwable t) {
		App.log().error(Cache.class, t);
	}

	App.log().debug(Cache.class, "cache miss " + key);

	return null;
}

    public static String key(Object... parts) {
        // English lowercasing keeps keys independent of device locale. For example, parts ("News",
        // "a/b c") give "news-a-b-c".
        return StringUtils.join("-", parts).toLowerCase(Locale.ENGLISH).replace("/", "-").replaceAll("[^a-z0-9_-]", "-").replace(" ", "");
    }

    public static void clearMemCache() {
        if (memCache == null) return;
        try {
            memCache.evictAll();
        } catch (Exception e) {
            App.log().error(App.instance(), e);
        }
    }

    /**
     * Removes the key from both levels, so a later get cannot fall back to the database copy.
     */
    public static void remove(String key) {
        if (memCache != null) memCache.remove(key);
	    SqlCache.remove(key);
    }

    static class Entry
    {
        long lastUpdate = 0;
        public long staleTime;
        Object memCache;
    }

    static class SqlCache
    {
        /**
         * Upserts by key: an existing row keeps its original created time, so its expiry becomes
         * that time plus the new duration.
         */
        public static synchronized void put(String key, String data, long staleTime) {
            CacheEntry entry = new Select().from(CacheEntry.class).where("Key = ?", key).executeSingle();
            if (entry == null) {
                entry = new CacheEntry();
                entry.created = System.currentTimeMillis();
                entry.key = key;
            }
            entry.data = data;
            // size records the character count of the serialized data.
            entry.size = data.length();
            entry.lastAccess = System.currentTimeMillis();
            entry.duration = staleTime;
            entry.save();
        }

        public static CacheEntry get(String key) {
            CacheEntry entry = getNoExpire(key);
            // Expired rows are deleted on read, so a stale row costs one delete and the lookup
            // returns null.
            if (entry != null && entry.created + entry.duration < System.currentTimeMillis()) {
                entry.delete();
                entry = null;
            }
            return entry;
        }

	    public static CacheEntry getNoExpire(String key) {
		    return new Select().from(CacheEntry.class).where("Key = ?", key).executeSingle();
	    }

        public static void remove(String key) {
            Model item = new Select().from(CacheEntry.class).where("Key = ?", key).executeSingle();
            if (item != null) item.delete();
        }
    }

    /**
     * Holds key parts so a key can be passed around and turned into its string later.
     */
    public static class Key
    {
        Object[] parts;

        public Key(Object... keys) {
            parts = keys;
        }

        @Override public String toString() {
            // Gives the same string as Cache.key for the same parts.
            return StringUtils.join("-", parts).toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_-]", "-");
        }


    }
}
