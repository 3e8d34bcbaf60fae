/*
 * Config model for a section: an id and its list of categories.
 */
package com.miritix.ui.cms;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of categories from the config's "sections", e.g. "news" or "multimedia".
 * CmsAppConfig.init indexes it by id and links its categories back to it.
 */
public class CmsSection {
	String id;
	/**
	 * Starts as an empty list, so getCategories is never null unless setCategories(null) is
	 * called. The getter returns this list itself, so changing it changes the section.
	 */
	private List<CmsCategory> categories = new ArrayList<CmsCategory>();

	public void setId(String id) {
		this.id = id;
	}

	public List<CmsCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<CmsCategory> categories) {
		this.categories = categories;
	}
}
