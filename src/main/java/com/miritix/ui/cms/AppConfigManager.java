/*
 * Loads the CMS app config from a cached JSON file in the app's cache directory, or from the
 * bundled raw resource, and refreshes that cache in the background from a remote URL. loadConfig
 * uses the cache only when its stamped configApkVersion equals the running version code; otherwise
 * it parses the bundle. updateIfRequired builds the remote URL and starts updateConfig once the
 * stored last-update time is missing or stale. The downloaded file is stamped with the current
 * version code, so only a later loadConfig call sees it; the config already in use is left as it
 * is.
 */
package com.miritix.ui.cms;

import com.miritix.FileUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppConfigManager {

	/**
	 * When true, updateIfRequired downloads on every call whatever the stored timestamp says.
	 */
	public static boolean ALWAYS_UPDATE = false;
	public static final String PREF_UPDATE = "cms.config.updated";

	/**
	 * 2,880,000 ms is 48 minutes between remote refreshes.
	 */
	public static final long CONFIG_UPDATE_INTERVAL = 2880000L;
	public static final String CONFIG_CACHE = "cms.config";

	public static <T extends CmsAppConfig> T loadConfig(Class<T> configType) {
		App.log().debug(CmsAppConfig.class, "loadConfig");
		ObjectMapper json = App.instance().getJsonMapper();
		try {
			T appConfig = null;
			try {
				File config = new File(configFilePath());
				if (config.exists()) {
					appConfig = json.readValue(FileUtils.readFile(config),
							configType);

					App.log().debug(
							CmsAppConfig.class,
							"cms config loaded from cache -config apk version:%s app version:%s ",
							appConfig.getConfigApkVersion(), App.versionCode());
					// updateConfig stamps the cached file with the version code that downloaded
					// it, so a file written under build 41 is ignored once build 42 runs, and the
					// bundle is used instead.
					if (appConfig.getConfigApkVersion() == App.versionCode()) {
						appConfig.init();
						return appConfig;
					} else {
						App.log()
								.warn(CmsAppConfig.class,
										"cache config rejected - its for an old version (config apk version:%s) currentVersion(%s)",
										appConfig.getConfigApkVersion(),
										App.versionCode());
					}
				}
			} catch (Exception e) {
				// A missing, unreadable or unparsable cache file is only logged; control falls
				// through to the bundled config.
				App.log().warn(CmsAppConfig.class, e);
			}

			App.log().debug(CmsAppConfig.class, "cms config loaded from bundle");
			appConfig = json.readValue(
					App.res().openRawResource(R.raw.appconfig), configType);
			appConfig.init();
			return appConfig;
		} catch (Throwable e) {
			e.printStackTrace();
			Ui.toast("Failed to load config: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	private static String configFilePath() {
		return App.instance().getCacheDir().getAbsolutePath() + "/" + CONFIG_CACHE;
	}

	public static <T extends CmsAppConfig> void updateIfRequired(String siteId,
			String configName, Class<T> configType) {

		// Spaces are stripped from the site id, so siteId "My Site" and configName "main" give the
		// base URL followed by "android_MySite_main.json".
		String configUrl = App.string(R.string.appConfigUrl) + "android_"
				+ siteId.replaceAll(" ", "") + "_" + configName + ".json";
		long lastUpdate = App.prefs().get(PREF_UPDATE, 0L);
		if (ALWAYS_UPDATE
				|| (lastUpdate == 0 || CONFIG_UPDATE_INTERVAL + lastUpdate < System.currentTimeMillis())) {
			updateConfig(configUrl, configType);
		}
	}

	private static <T extends CmsAppConfig> void updateConfig(
			final String configUrl, final Class<T> configType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download starts 3 seconds after the thread starts, and an interrupted sleep
				// is ignored.
				try{Thread.sleep(3000);}catch(Exception e){};

				try {
					// The timestamp is saved before the download, so a failed attempt is not
					// retried until the interval has passed again.
					App.prefs().set(PREF_UPDATE, System.currentTimeMillis());
					App.log().debug(CmsAppConfig.class, "updating config... "+configUrl);

					URL url = new URL(configUrl);
					URLConnection con = url.openConnection();
					InputStream in = con.getInputStream();

					App.log().debug(CmsAppConfig.class, "downloading config...");
					String cfg = FileUtils.convertStreamToString(in);

					App.log().debug(CmsAppConfig.class, "decoding config...");
					// This mapper ignores JSON properties the config class lacks, so a remote file
					// with extra fields still parses.
					ObjectMapper json = new ObjectMapper().configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					// The config is parsed first to check it. The file is written only if that
					// succeeds; it is not initialised here, as init subscribes its analytics.
					T tmpConfig = json.readValue(cfg, configType);
					if(tmpConfig!=null){

                        App.log().debug(CmsAppConfig.class, "writing config file... version: %s", App.versionCode());
                        // The text is read a second time as a tree so configApkVersion can be
                        // added before writing; the cast needs the JSON root to be an object.
                        JsonNode root = json.readValue(cfg, JsonNode.class);
                        ((ObjectNode)root).put("configApkVersion", App.versionCode());
                        FileUtils.writeFile(configFilePath(), json.writeValueAsString(root));
					}else{
						App.log().error(CmsAppConfig.class, "failed to parse config.. %s %s", configType, configUrl);
					}

				} catch (Exception e) {
					// Download, parse and write failures are only logged, and the existing cache
					// file stays.
					App.log().debug(CmsAppConfig.class, "updating config failed...  %s %s", configType, configUrl);
					e.printStackTrace();
				}
			};
		}).start();

	}

}
