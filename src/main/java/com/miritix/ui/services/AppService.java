/*
 * Builds Retrofit service proxies, does blocking JSON fetches, and routes asynchronous results to
 * app callbacks on the UI thread. Callers that share a cache key can share one outcome through
 * tryGet. tryGet answers from the cache when offline, joins a pending Request found in
 * executingRequests, or reads a fresh cache entry, and returns false only when the caller must
 * start the call itself. A Request records its outcome, replays it to callbacks added later, and
 * writes a successful result to the cache in the background.
 */
package com.miritix.ui.services;

import com.miritix.Callback;
import com.miritix.HttpUtil;
import com.miritix.ThreadPoolManager;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.errors.OfflineError;
import com.miritix.rest.JacksonConverter;
import com.miritix.ui.CmsApp;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppService {

    /**
     * Static and shared across threads. It maps a cache key to its pending Request, and tryGet
     * looks keys up here to attach extra callbacks instead of issuing a second call.
     */
    static Map<String, Request<?>> executingRequests = Collections.synchronizedMap(new HashMap<String, Request<?>>());
    /**
     * Needed because a generic type such as ArrayList<Item> cannot be given as a Class; the result
     * feeds the JavaType overloads of jsonGet and tryGet.
     */
    public static JavaType listof(Class<?> clazz) {
        return TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz);
    }

    /**
     * The handler is appended with no separator, so a svcUrl ending "/api/" plus handler "items"
     * gives ".../api/items"; exactly one side must supply the slash.
     */
    public static <T> T svc(String handler, Class<T> clazz) {
        return restService(CmsApp.config().svcUrl() + handler, clazz);
    }
    public static <T> T restService(String url, Class<T> clazz) {
        // A new adapter is built on every call. The interceptor reads the config on each request,
        // so changed credentials apply to the next request without rebuilding the proxy.
        RestAdapter ra = new RestAdapter.Builder().setServer(url)
                .setConverter(new JacksonConverter(App.instance().getJsonMapper()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade req) {
                        req.addHeader("App-Name", CmsApp.config().serviceUsername());
                        req.addHeader("App-Version", App.versionName());
                        req.addHeader("Validation-Key", CmsApp.config().servicePassword());

                    }
                })
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        return ra.create(clazz);
    }

    /**
     * Millisecond units, 60*60*1000 and 60*1000, suited to values such as the Request cacheTime.
     */
    public static final int HOURS = 3600000;
    public static final int MINS = 60000;
    /**
     * failure and success are final and only post to the UI thread. Subclasses implement onResult
     * and may override onError, which by default ignores the error.
     */
    public static abstract class SimpleCallback<TResult> implements Callback<TResult>, retrofit.Callback<TResult> {
        @Override
        public final void failure(final RetrofitError error) {
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onError(error);
                }
            });
        }

        @Override
        public final void success(final TResult result, Response resp) {
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            });
        }

        @Override
        public void onError(Throwable error) {

        }

    }

    /**
     * Blocking fetch; queryString goes to HttpUtil.fetchUrl unchanged, and I/O or parse errors
     * propagate to the caller.
     */
    public static <T> T jsonGet(String url, Class<T> clazz, Object... queryString) throws MalformedURLException, IOException {
            String json = HttpUtil.fetchUrl(url, queryString);
            return App.deserialize(json, clazz);
    }
    
    public static <T> T jsonGet(String url, JavaType clazz, Object... queryString) throws MalformedURLException, IOException {
        String json = HttpUtil.fetchUrl(url, queryString);
        return App.deserialize(json, clazz);
}

    /**
     * Lifecycle goes from CREATED to SUCCESS or FAILED. Every method that reads or changes state
     * is synchronized except fireCallback, whose runnable reads the fields later on the UI thread.
     */
    public static class Request<T> implements retrofit.Callback<T> {
        private T result;
        private RetrofitError error;
        final int CREATED = 1;
        final int EXECUTING = 2;
        final int SUCCESS = 3;
        final int FAILED = 4;
        /**
         * Starts with capacity 2. Iteration happens only inside synchronized methods, and
         * addCallback is synchronized too, so a callback cannot be added mid-loop.
         */
        private List<Callback<T>> callbacks = Collections.synchronizedList(new ArrayList<Callback<T>>(2));
        private String cacheKey = null;
        /**
         * Used only when cacheKey is non-null, as the lifetime passed to Cache.add.
         */
        private long cacheTime;
        private int state = CREATED;

        public Request(Callback<T> cb) {
            callbacks.add(cb);

        }
        public Request(Callback<T> cb, String cacheKey, long cacheTime) {
            callbacks.add(cb);
            this.cacheKey = cacheKey;
            this.cacheTime = cacheTime;
        }

        @Override
        public synchronized void failure(RetrofitError error) {
            App.log().warn(this, "Request failed");
            App.log().warn(this, error);
            state = FAILED;
            this.error = error;
            for (Callback<T> cb : callbacks) {
                fireCallback(cb);
            }
        }

        @Override
        public synchronized void success(final T result, Response resp) {
            // Fields are assigned before firing for the same reason as in failure. The cache write
            // is queued after dispatch, so callbacks do not wait on serialization.
            state = SUCCESS;
            this.result = result;
            for (Callback<T> cb : callbacks) {
                fireCallback(cb);
            }

            if (cacheKey != null) {
                ThreadPoolManager.exec(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Cache.add receives both the object and its serialized form; any
                            // failure is only logged, and callbacks have already been told of
                            // success.
                            String file = App.serialize(result);
                            Cache.add(cacheKey, result, file, cacheTime);
                        } catch (Throwable e) {
                            App.log().warn(Request.class, "could not serialize result for " + cacheKey);
                            App.log().warn(Request.class, e);
                        }

                    }
                });

            }
        }

        /**
         * In CREATED state the runnable does nothing. An exception from one callback is logged, so
         * the others still fire.
         */
        private void fireCallback(final Callback<T> cb) {
            Ui.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        if (state == SUCCESS) {
                            cb.onResult(result);
                        }
                        else if (state == FAILED) {
                            cb.onError(error);
                        }

                    } catch (Exception e) {
                        App.log().warn(Request.class, "fireCallback threw an error !!! [state: %s] %s", state, e.getMessage());
                        App.log().error(Request.class, e);
                    }
                }
            });

        }

        /**
         * A callback added after completion fires at once and is not stored. Synchronized with
         * success and failure, so a callback is either stored before they run or fired after.
         */
        public synchronized void addCallback(Callback<T> callback) {
            if (state == SUCCESS || state == FAILED) {
                fireCallback(callback);
            }
            else {
                callbacks.add(callback);
            }

        }
    }


    /**
     * By default cast is an unchecked cast, so a wrong TTO surfaces later at the receiver.
     * Subclasses override cast to convert the value, while errors pass straight through.
     */
    public static class CallbackAdapter<TFROM, TTO> extends SimpleCallback<TFROM> {
        public CallbackAdapter(Callback<TTO> cb) {
            this.cb = cb;
        }

        Callback<TTO> cb;
        @Override
        public void onResult(TFROM result) {
            TTO data = cast(result);
            cb.onResult(data);

        }

        @SuppressWarnings("unchecked")
        protected TTO cast(TFROM result) {
            return ((TTO)result);
        }

        @Override
        public void onError(Throwable error) {
            cb.onError(error);
        }
    }

    public static class CallbackListAdapter<TFROM, TTO> extends CallbackAdapter<ArrayList<TFROM>, ArrayList<TTO>> {
        public CallbackListAdapter(Callback<ArrayList<TTO>> cb) {
            super(cb);
        }

        @Override
        protected ArrayList<TTO> cast(ArrayList<TFROM> result) {
            // Builds a new list, leaving the input untouched. Override castItem to convert each
            // element.
            ArrayList<TTO> toList = new ArrayList<>();
            for (TFROM tfrom : result) {
                toList.add(castItem(tfrom));
            }
            return toList;
        }

        @SuppressWarnings("unchecked")
        protected TTO castItem(TFROM result) {
            return ((TTO)result);
        }
    }
    
    // Answers the callback from the cache or a pending request; returns true when it was handled.
    private static <T> boolean tryGet(String cacheKey, boolean useCache,
			Callback<T> cb, Class<T> clazz, JavaType type, TypeReference typeRef) {
    	// Offline, getNoExpire can return stale entries. With no entry, or with useCache false,
    	// the callback gets OfflineError and true is returned, so no request is started. Callbacks
    	// here run on the calling thread, not via the UI thread.
    	if (!App.isOnline()) {
    		if (useCache) {
    			T cache = Cache.getNoExpire(cacheKey, clazz, type, typeRef);
    			if (cache != null) {
    				App.log().info(AppService.class, "offline cache hit %s ", cacheKey);
    				// An exception from onResult is reported through onError; if that throws as
    				// well, it is only logged.
    				try {
    					cb.onResult(cache);
    				}
    				catch (Exception e) {
    					try {
    						cb.onError(e);
    					}
    					catch (Exception e2) {
    						App.log().error(AppService.class, e2);
    					}
    				}
    				return true;
    			}
    		}
    		cb.onError(new OfflineError());
    		return true;
    	}
    	else {
    		// A pending request is checked before the cache, so concurrent callers share one
    		// network call. Any throwable from the lookup is printed, and the code falls through
    		// to the cache.
    		try {
    			@SuppressWarnings("unchecked")
    			Request<T> req = (Request<T>) executingRequests.get(cacheKey);
    			if (req != null) {
    				App.log().info(AppService.class, "executing request cache hit %s ", cacheKey);
    				req.addCallback(cb);
    				return true;
    			}
    		}
    		catch (Throwable t) {
    			t.printStackTrace();
    		}
    		if (useCache) {
    			// Unlike the offline branch this uses Cache.get; a miss, or useCache false,
    			// returns false, so the caller must issue the request.
    			T cache = Cache.get(cacheKey, clazz, type, typeRef);
    			if (cache != null) {
    				cb.onResult(cache);
    				return true;
    			}
    		}
    	}
    	return false;
	}

	public static <T> boolean tryGet(String cacheKey, boolean useCache,
			Callback<T> cb, Class<T> clazz) {
		// Each public overload fills one of the three type slots and passes null for the other
		// two.
		return tryGet(cacheKey, useCache, cb, clazz, null, null);
	}

	public static <T> boolean tryGet(String cacheKey, boolean useCache,
			Callback<T> cb, JavaType clazz) {
		return tryGet(cacheKey, useCache, cb, null, clazz, null);
	}

	public static <T> boolean tryGet(String cacheKey, boolean useCache,
			Callback<T> cb, TypeReference clazz) {
		return tryGet(cacheKey, useCache, cb, null, null, clazz);
	}

	/**
	 * Building keys with this one helper for both tryGet and Request keeps lookups and stored
	 * entries matching.
	 */
	public static String cacheKey(Object ... parts) {
		return Cache.key(parts);
	}

}
