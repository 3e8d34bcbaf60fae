/*
 * Sets up the application-wide services for a CMS-driven app: it loads the typed configuration,
 * builds a shared Picasso instance backed by a memory cache sized at a fifth of the heap,
 * initialises ActiveAndroid, and wires handlers for navigation, low-memory and activity-resume
 * events. Several steps are deferred with Ui.runLater so they run after startup: a config update
 * check, a background purge of the SQL cache when online, and installation of a Google Analytics
 * uncaught-exception reporter. The static picasso and imageMemcache fields are shared state;
 * picasso stays null until onCreate has run, and the low-memory handler clears imageMemcache.
 */
package com.miritix.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.android.lifecycle.BaseLifecycle;
import com.android.lifecycle.LifecycleWrapper;
import com.android.lifecycle.UiLifecycleContainer;
import com.miritix.EventBus;
import com.miritix.HttpUtil;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.AppConfig;
import com.miritix.app.AppLog;
import com.miritix.rest.CsDictionaryDeserializer;
import com.miritix.rest.CsDictionarySerializer;
import com.miritix.ui.cms.AppConfigManager;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.nav.NavigationController;
import com.facebook.AppEventsLogger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class CmsApp extends App {
	/**
	 * Null until onCreate runs; every imageLoader call returns this same instance.
	 */
	public static Picasso picasso;
	/**
	 * Created in the constructor so it already exists when onCreate hands it to Picasso; cleared
	 * by the low-memory handler.
	 */
	public static Cache imageMemcache;
	private Class<CmsAppConfig> configClass;

	public static CmsAppConfig config() {
		return (CmsAppConfig) App.config();
	}

	public <K extends CmsAppConfig> CmsApp(Class<K> configClass) {
		// Worked example: with a 256 MB maximum heap the LRU cache gets about 51 MB (256 × 0.20),
		// truncated to an int byte count.
		imageMemcache = new LruCache((int) (Runtime.getRuntime().maxMemory() * 0.20));
		// Unchecked cast so a subclass of CmsAppConfig can be passed; the class is later given to
		// AppConfigManager both to load the config and to update it.
		this.configClass = (Class<CmsAppConfig>) configClass;
	}

	@Override
	protected AppConfig createConfig() {
		// The update check is queued 1000 ms later instead of running here, so it runs after this
		// method has returned the locally loaded config; it reads the app name and version from
		// the config field as it stands at that time.
		Ui.runLater(new Runnable() {

			@Override
			public void run() {
				AppConfigManager.updateIfRequired(config.appName(), config.versionName(), configClass);
			}
		}, 1000);
		// The app starts with this locally loaded config; the delayed update check above only runs
		// afterwards.
		return AppConfigManager.loadConfig(configClass);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Combines the shared memory cache with the redirect-following ImageDownloader defined
		// below.
		picasso = new Picasso.Builder(getBaseContext()).memoryCache(imageMemcache).downloader(new ImageDownloader(getBaseContext())).build();
		ActiveAndroid.initialize(this);

		hackMenuButton();

		// Clean up the legacy SQL cache in the background when online
		Ui.runLater(new Runnable() {

			@Override
			public void run() {
				(new AsyncTask<Void, Void, Void>() {
					// App.isOnline is checked on the background thread when the task runs, not
					// when it is queued.
					protected Void doInBackground(Void... params) {
						if (App.isOnline()) {
							com.miritix.cache.Cache.cleanSqlCache();
						}
						return null;
					};
				}).execute();
			}
		}, 1000);

		// Report uncaught exceptions to Google Analytics once its tracker is available
		Ui.runLater(new Runnable() {
			// The retry counter lives in the Runnable itself because the same instance is
			// requeued.
			int count = 0;

			public void run() {
				Tracker tracker = GoogleAnalytics.getInstance(App.instance()).getDefaultTracker();
				if (tracker == null) {
					// Trace: first try at 500 ms; no tracker gives count 1 and a retry 500 ms
					// later; another miss gives count 2 and one more retry; a third miss makes
					// count 3 and stops, so the tracker is checked at most three times and no
					// reporter is installed if every check fails.
					count++;
					if (count < 3)
						Ui.runLater(this, 500);
				}
				else {
					// The current default handler is handed to the reporter, which wraps it rather
					// than discarding it.
					Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, // Currently used Tracker.
							GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), // Current default
																											// uncaught
																											// exception
																											// handler
							App.instance()); // Context of the application.

					// Make myHandler the new default uncaught exception handler.
					Thread.setDefaultUncaughtExceptionHandler(myHandler);
				}
			}
		}, 500);

		// Every navigation event runs App.memCheck.
		App.events().on(NavigationController.EVENT_NAVIGATE, new EventBus.Listener() {

			@Override
			public void onEvent(String event, Object data) {
				App.memCheck();
			}
		});
		App.events().on("app.events.low_memory", new EventBus.Listener() {
			@Override
			public void onEvent(String event, Object data) {
				com.miritix.cache.Cache.clearMemCache();
				// The data memory cache has already been cleared at this point; a failure while
				// clearing the image cache is logged instead of escaping the listener.
				try {
					imageMemcache.clear();
				}
				catch (Exception ex) {
					App.log().error(App.instance(), ex);
				}

			}
		});

		// Wraps the existing activity listener rather than replacing it, so its callbacks still
		// run, and adds Facebook app activation on each resume whose target is a Context.
		setActivityListener(new LifecycleWrapper(getActivityListener(), new BaseLifecycle() {

			public void onResume(UiLifecycleContainer target) {
				super.onResume(target);
				if (target instanceof Context) {
					AppEventsLogger.activateApp((Context) target);
				}
			}

		}));
	}

	/**
	 * Builds on the base mapper: enums are written and read through toString, and HashMap values
	 * use the custom serializer and deserializer.
	 */
	public ObjectMapper createJsonMapper() {
		SimpleModule dictionaryModule = new SimpleModule().addDeserializer(HashMap.class, new CsDictionaryDeserializer()).addSerializer(HashMap.class, new CsDictionarySerializer());
		return super.createJsonMapper().configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true).configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true).registerModule(dictionaryModule);
	}

	/**
	 * Errors logged through App.log() are also sent to Google Analytics.
	 */
	protected AppLog createLogger() {
		return new GAErrorLogger();
	}

	@Override
	public void onTerminate() {
		// Released before the superclass terminates.
		ActiveAndroid.dispose();
		super.onTerminate();
	}

	/**
	 * Picasso downloader that follows up to MAX_REDIRECTS redirects itself, copying the cookie
	 * from each response into the next request.
	 */
	public static class ImageDownloader extends UrlConnectionDownloader {
		private static final int MAX_REDIRECTS = 3;
		private Context context;

		public ImageDownloader(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected HttpURLConnection openConnection(Uri path) throws IOException {
			// This static call sets the default for every HttpURLConnection in the process, not
			// only this one.
			HttpURLConnection.setFollowRedirects(true);
			HttpURLConnection conn = super.openConnection(path);
			conn.setInstanceFollowRedirects(true);
			return conn;
		}

		@Override
		public Downloader.Response load(Uri uri, boolean localCacheOnly) throws IOException {
			App.log().debug(this, "loading image: %s", uri);
			HttpURLConnection connection = openConnection(uri);
			connection.setUseCaches(true);
			// With localCacheOnly the request asks for a cached response only, accepting any age.
			if (localCacheOnly) {
				connection.setRequestProperty("Cache-Control", "only-if-cached;max-age=" + Integer.MAX_VALUE);
			}

			int responseCode = connection.getResponseCode();
			int redirectCount = 0;
			String location;
			// Each hop is a new connection, so the cache settings are applied again. If the
			// MAX_REDIRECTS-th hop still redirects, an IOException is thrown carrying its
			// response code.
			while (HttpUtil.isRedirect(responseCode) && redirectCount < MAX_REDIRECTS) {
				location = connection.getHeaderField("Location");
				App.log().debug(this, "following redirect: %s", location);
				// The Set-Cookie value from this response is sent as the Cookie header of the next
				// hop.
				String cookie = connection.getHeaderField("Set-Cookie");
				connection.disconnect();
				connection = openConnection(Uri.parse(location));
				connection.setRequestProperty("Cookie", cookie);
				connection.setUseCaches(true);
				if (localCacheOnly) {
					connection.setRequestProperty("Cache-Control", "only-if-cached;max-age=" + Integer.MAX_VALUE);
				}
				responseCode = connection.getResponseCode();
				++redirectCount;
				if (redirectCount >= MAX_REDIRECTS && HttpUtil.isRedirect(responseCode)) {
					connection.disconnect();
					throw new IOException(responseCode + " too many redirects");
				}
			}

			// Any 4xx or 5xx status gives null instead of a response, after the connection is
			// closed.
			if (responseCode >= 400) {
				connection.disconnect();
				return null;
			}

			// Responses are reported to Picasso as network loads.
			boolean fromCache = false;

			return new Downloader.Response(connection.getInputStream(), fromCache);
		}
	}

	/**
	 * The context argument is ignored; the shared instance is returned, which is null before
	 * onCreate.
	 */
	public static Picasso imageLoader(Context context) {
		return picasso;
	}
}
