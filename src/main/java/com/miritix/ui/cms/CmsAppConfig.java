/*
 * Abstract base for a CMS-driven app config deserialized from JSON: site fields, sections,
 * categories, push, analytics and routes settings. init must run after deserialization, as
 * loadConfig does: it calls ConfigInit.init on each field value that implements it, then builds
 * the section and category lookup maps. section and category read only those maps, so they return
 * null before init or for an unknown id. Subclasses supply the service username and password.
 */
package com.miritix.ui.cms;

import com.miritix.ReflectionUtils;
import com.miritix.app.App;
import com.miritix.app.impl.AppConfigImpl;
import com.miritix.push.PushConfig;
import com.miritix.ui.R;
import com.miritix.ui.config.AnalyticsConfig;
import com.miritix.ui.config.Routes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CmsAppConfig extends AppConfigImpl {
	public static final String SECTION_NEWS = "news";
	public static final String SECTION_MULTIMEDIA = "multimedia";

	private String siteName;
	private String baseUrl;
	private String version;
	private String commentLoginMessage;

	/**
	 * Stays 0 unless the JSON sets it; loadConfig compares it with the app version code, and
	 * updateConfig writes it into the cached file.
	 */
	private int configApkVersion=0;
	private PushConfig pushConfig;

	/**
	 * Filled only by init and addCategory; the setters for sections and categories do not update
	 * these maps.
	 */
	Map<String, CmsSection> sectionMap = new HashMap<String, CmsSection>();
	Map<String, CmsCategory> categoryMap = new HashMap<String, CmsCategory>();
	private ArrayList<CmsCategory> categories = new ArrayList<CmsCategory>();
    private boolean useNewArticleTemplate = true;

    public void init() {

		try {

			App.log().debug(this, "initializing config fields");
			// Walks the fields of the concrete class through ReflectionUtils.getAllFields; a
			// failure on one field is logged and the loop moves on to the next.
			for (Field f : ReflectionUtils.getAllFields(this.getClass())) {
				try{
					App.log().debug(this, f.getName());

					f.setAccessible(true);
					Object o = f.get(this);
					if (o != null && o instanceof ConfigInit) {
						((ConfigInit) o).init(this);
					}
				}catch(Exception e){App.log().error(this, e);}

			}

		} catch (Exception e) {
			App.log().error(this, e);
		}

		// Sections are keyed by id, and a later section with the same id replaces an earlier one.
		for (CmsSection s : sections) {
			sectionMap.put(s.id, s);

			for (CmsCategory c : s.getCategories()) {
				c.setSection(s);
				// A category without an id gets one from its section and name, so section "news"
				// and name "Sport" give "news/Sport".
				if (c.getId() == null)
					c.setId(s.id + '/' + c.name);
				categoryMap.put(c.getId(), c);
			}
		}

		// Top-level categories are added after the section ones, so one with the same id replaces
		// the section category in the map; their ids are not generated.
		for (CmsCategory c : categories) {
			categoryMap.put(c.getId(), c);
		}
	}

	/**
	 * Keeps the list and the map in step, so a category added after init can still be found by id.
	 */
	public void addCategory(CmsCategory cat) {
		categories.add(cat);
		categoryMap.put(cat.getId(), cat);
	}

	public CmsSection section(String section) {
		return sectionMap.get(section);
	}

	public String svcUrl() {
		return App.string(R.string.wsmobileUrl);
	}

	public CmsCategory category(String catId) {
		return categoryMap.get(catId);
	}

	/**
	 * The result keeps the order and size of the ids; an unknown id yields a null entry.
	 */
	public ArrayList<CmsCategory> categories(ArrayList<String> categoryIds) {
		ArrayList<CmsCategory> cats = new ArrayList<CmsCategory>();
		for (String id : categoryIds)
			cats.add(category(id));
		return cats;
	}

	List<CmsSection> sections = new ArrayList<CmsSection>();

	public List<CmsSection> getSections() {
		return sections;
	}

	/**
	 * Replacing the list does not rebuild sectionMap or categoryMap; that happens only when init
	 * runs.
	 */
	public void setSections(List<CmsSection> sections) {
		this.sections = sections;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCommentLoginMessage() {
		return commentLoginMessage;
	}

	public void setCommentLoginMessage(String commentLoginMessage) {
		this.commentLoginMessage = commentLoginMessage;
	}

	private static final String PREF_CAT_LARGE_IMG = "cat.largeimage";

	public boolean loadLargeImagesInCategory() {
		// Both image preferences default to true when nothing has been stored.
		return App.prefs().get(PREF_CAT_LARGE_IMG, true);
	}

	public boolean isPhone() {
		return true;
	}

	private static final String PREF_ARTICLE_IMG = "article.img";
	public boolean loadArticleImages() {
		return App.prefs().get(PREF_ARTICLE_IMG, true);
	}

	public ArrayList<CmsCategory> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<CmsCategory> categories) {
		this.categories = categories;
	}

	public abstract String serviceUsername();
	public abstract String servicePassword();

    public boolean getUseNewArticleTemplate() {
        return useNewArticleTemplate;
    }

    public void setUseNewArticleTemplate(boolean useNewArticleTemplate) {
        this.useNewArticleTemplate = useNewArticleTemplate;
    }

	public PushConfig getPushConfig() {
		return pushConfig;
	}

	public void setPushConfig(PushConfig pushConfig) {
		this.pushConfig = pushConfig;
	}
	public int getConfigApkVersion() {
		return configApkVersion;
	}
	public void setConfigApkVersion(int configApkVersion) {
		this.configApkVersion = configApkVersion;
	}

	public AnalyticsConfig getAnalytics() {
		return analytics;
	}

	public void setAnalytics(AnalyticsConfig analytics) {
		this.analytics = analytics;
	}
	public Routes getRoutes() {
		return routes;
	}

	public void setRoutes(Routes routes) {
		this.routes = routes;
	}
	private AnalyticsConfig analytics;
	private Routes routes;
}
