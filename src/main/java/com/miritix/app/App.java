/*
 * The application singleton behind static helpers for logging, config, preferences, resources,
 * JSON, events and memory checks. Its constructor stores the instance, and onCreate builds the
 * logger, prefs and config through overridable factories before registerServices runs. It keeps a
 * type-keyed service map and a weak reference to the current activity. Activities report start and
 * stop so it can call onStop when none remain started.
 */
package com.miritix.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewConfiguration;

import com.android.lifecycle.BaseLifecycle;
import com.android.lifecycle.UiLifecycle;
import com.android.lifecycle.UiLifecycleContainer;
import com.miritix.EventBus;
import com.miritix.ServiceContainer;
import com.miritix.StringUtils;
import com.miritix.app.impl.AppConfigImpl;
import com.miritix.app.impl.AppLogImpl;
import com.miritix.app.impl.AppPrefImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class App extends Application implements ServiceContainer {

	/**
	 * Set in the constructor; every static accessor reads it, and log, config and prefs stay null
	 * until onCreate has run.
	 */
	private static App _instance;

	static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	protected AppPrefs prefs;

	public static final String EVENT_LOW_MEM = "app.events.low_memory";
	protected AppConfig config;

	/**
	 * Initialised during construction, so an overriding createJsonMapper runs before a subclass's
	 * own fields are set.
	 */
	private ObjectMapper json = createJsonMapper();
	protected AppLog log;
	Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	protected ObjectMapper createJsonMapper() {
		// Unknown JSON properties are ignored rather than failing deserialization.
		ObjectMapper mapper = new ObjectMapper().configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	public ObjectMapper getJsonMapper() {
		return json;
	}

	public App() {
		_instance = this;
	}

	protected UiLifecycle activityListener = new BaseLifecycle();

	protected AppConfig createConfig() {
		return new AppConfigImpl();
	}

	protected AppPrefs createPrefs() {
		return new AppPrefImpl();
	}

	protected AppLog createLogger() {
		return new AppLogImpl();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The logger, prefs and config are created before registerServices, so a subclass
		// registering services can already use them.
		attachUncaughtExceptionHandler();
		log = createLogger();
		prefs = createPrefs();
		config = createConfig();
		registerServices();
	}

	/**
	 * Hook for subclasses to call registerService during onCreate.
	 */
	protected void registerServices() {
	}

	/**
	 * Called when the started-activity count falls to zero.
	 */
	protected void onStop() {
		// no-op
	}

	static void attachUncaughtExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// The previous default handler is captured when this handler is built and called after
			// logging, so the default crash handling still follows.
			Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {

				ex.printStackTrace();

				log().warn(instance(), "UNCAUGHT THREAD EXCEPTION %s",
						ex.getMessage());
				log().error(instance(), ex);
				if (h != null)
					h.uncaughtException(thread, ex);
			}
		});
	}

	public static App instance() {
		return _instance;
	}

	public static AppLog log() {
		return instance().log;
	}

	public static AppConfig config() {
		return instance().config;
	}

	public static AppPrefs prefs() {
		return instance().prefs;
	}

	public static int orientation() {
		return instance().getResources().getConfiguration().orientation;
	}

	public static String packageName() {
		// Returns an empty string if the package name cannot be read.
		String s = "";
		try {
			s = instance().getPackageName();
		} catch (Throwable e) {

		}
		return s;
	}

	public static Resources res() {
		return instance().getResources();
	}

	public static int color(int resId) {
		return res().getColor(resId);
	}

	public static ColorStateList colorStateList(int resId) {
		return res().getColorStateList(resId);
	}

	public static String string(int resId) {
		return res().getString(resId);
	}

	public static Drawable drawable(int resId) {
		return res().getDrawable(resId);
	}

	public static boolean bool(int resId) {
		return res().getBoolean(resId);
	}

	public static void freeMemory() {
		instance().onFreeMemory();
	}

	public static void currentActivity(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	public static Activity currentActivity() {
		return currentActivity.get();
	}

	protected void onFreeMemory() {
		try {
			// Listeners get the current heap ratio before onLowMemory runs; any failure is logged
			// and not rethrown.
			events().trigger(EVENT_LOW_MEM, memPercUsed());
			onLowMemory();
		} catch (Exception e) {
			log().error(this, e);
		}
	}

	/**
	 * Example: A starts (1), B starts (2), A stops (1), B stops (0), and the last stop calls
	 * onStop.
	 */
	static int activityCount = 0;

	public static void onActivityStop(Activity korbitecActivity) {
		activityCount--;
		if (activityCount == 0) {
			instance().onStop();
		}
	}

	public static void onActivityStart(Activity korbitecActivity) {
		activityCount++;
	}

	public static String serialize(Object value) {
		String s;
		// Returns null when the value cannot be written as JSON.
		try {
			s = instance().json.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			log().error(instance(), e);
			s = null;
		}
		return s;

	}

	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String value, Class<T> clazz) {
		Object o = null;
		try {
			// All three deserialize overloads return null for empty input or on any parse error;
			// the cast to T is unchecked.
			if (!StringUtils.isEmpty(value)) {
				o = instance().json.readValue(value, clazz);
			}
		} catch (Exception e) {
			log().error(instance(), e);
		}
		return (T) o;
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String value, TypeReference typeRef) {
		Object o = null;
		try {
			if (!StringUtils.isEmpty(value))
				o = instance().json.readValue(value, typeRef);
		} catch (Exception e) {
			log().error(instance(), e);
		}
		return (T) o;
	}
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String value, JavaType type) {
		Object o = null;
		try {
			if (!StringUtils.isEmpty(value))
				o = instance().json.readValue(value, type);
		} catch (Exception e) {
			log().error(instance(), e);
		}
		return (T) o;
	}

	public static String raw(int id) {
		return StringUtils.streamToString(res().openRawResource(id));
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) instance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts a network that is still connecting as online; no active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Get the app version name
	 */
	public static String versionName() {
		PackageInfo pInfo;
		String s = "";
		try {
			pInfo = instance().getPackageManager().getPackageInfo(
					instance().getPackageName(), 0);
			s = pInfo.versionName;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Get the app version code
	 */
	public static int versionCode() {
		PackageInfo pInfo;
		// Stays -1 if the package info cannot be read.
		int i = -1;
		try {
			pInfo = instance().getPackageManager().getPackageInfo(
					instance().getPackageName(), 0);
			i = pInfo.versionCode;
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Clears the permanent menu key flag so the action bar shows its
	 * overflow menu.
	 */
	protected boolean hackMenuButton() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field f = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			f.setAccessible(true);
			// Changes the value only when the field is currently true; returns true only when it
			// was changed.
			if (f != null && (Boolean) f.get(config)) {
				f.set(config, false);
				log().info(this, "Successfully hacked permanent menu key");
				return true;
			}
		} catch (Exception ex) {
			log().warn(this, "Unable to hack permanent menu key: " + ex);
		}
		return false;
	}

	public static int resByName(String type, String name) {
		// Resources.getIdentifier returns 0 when no resource of that type and name exists in this
		// package.
		return res().getIdentifier(name, type, packageName());
	}

	/**
	 * Shared by the whole app; each trigger is logged, then dispatched while the bus is locked.
	 */
	public static final EventBus eventBus = new EventBus() {
		@Override
		public synchronized void trigger(String event, Object data) {
			log()
					.info("AppEvents", "triggering event: %s (args:%s)", event,
							data);
			super.trigger(event, data);
		}
	};

	public static EventBus events() {
		return eventBus;
	}

	/**
	 * The listener is subscribed on each resume and unsubscribed on each pause, so it gets events
	 * only while the container is in the foreground.
	 */
	public static void managedEvent(UiLifecycleContainer container,
			final String event, final EventBus.Listener listener) {
		container.addLifecycleListener(new BaseLifecycle() {
			@Override
			public void onResume(UiLifecycleContainer container) {
				events().on(event, listener);
				super.onResume(container);
			}

			@Override
			public void onPause(UiLifecycleContainer container) {
				events().un(event, listener);
				super.onPause(container);
			}
		});
	}

	public static boolean memCheck() {
		// The && binds first, so this is low-memory device above 40%, or any device above 70%; for
		// example, 0.5 counts as low only on a low-memory device.
		boolean low = (isLowMemDevice() && memPercUsed() > 0.4 || memPercUsed() > 0.7);
		if (low)
			events().trigger(EVENT_LOW_MEM, memPercUsed());
		return low;
	}

	public static boolean isLowMemDevice() {
		// A heap limit below 22020096 bytes (21 MiB) counts as low memory.
		return Runtime.getRuntime().maxMemory() < 22020096l;
	}
	
	public static boolean isFeaturePhone(){
		return Runtime.getRuntime().maxMemory() <= 16777216l;
	}

	public static double memPercUsed() {
		// The share of the heap limit currently allocated, not just live objects: 32 MiB allocated
		// of a 64 MiB limit gives 0.5.
		return (double) Runtime.getRuntime().totalMemory()
				/ Runtime.getRuntime().maxMemory();
	}

    @SuppressWarnings("unchecked")
	@Override
    public <T> T getService(Class<T> type) {
       // Looks up the exact class key; returns null if nothing is registered for it.
       return (T)services.get(type);
    }
    @Override
    public <T> void registerService(Class<T> clazz, T service) {
        // A null service is still stored, after a warning; registering the same class again
        // replaces the earlier service.
        if(service==null)
            App.log().warn(this, "registed a null service for %s", clazz.getName());
        services.put(clazz, service);
    }

	public UiLifecycle getActivityListener() {
		return activityListener;
	}

	/**
	 * Activities read this in onCreate, so a change affects only activities created afterwards.
	 */
	public void setActivityListener(UiLifecycle activityListener) {
		this.activityListener = activityListener;
	}
	
}
