/*
 * Fetches a component by id from either its preview or its live endpoint, chosen by the preview
 * flag. tryGet is consulted first, and the result is cached for 5 minutes only when cache is true.
 */
package com.miritix.ui.services;

import com.miritix.Callback;
import com.miritix.app.App;
import com.miritix.services.Component;
import com.miritix.services.ComponentsService;

public class ComponentService extends AppService {

	// 5 minutes
	private static final long COMPONENT_CACHE_TIME = 300000L;

	public static ComponentsService componentSvc() {
		return svc("Components.svc", ComponentsService.class);
	}

	public static void getComponent(String id, Callback<Component> callback) {
		// Defaults to the live component and no caching.
		getComponent(id, callback, false, false);
	}

	public static void getComponent(String componentId,
			Callback<Component> callback, boolean preview, boolean cache) {

		// preview is part of the key, so preview and live copies never overwrite each other.
		final String key = cacheKey("component", componentId, preview);

		App.log().info(ComponentService.class, "getComponent %s useCache:%s",
				key, cache);

		if (!tryGet(key, cache, callback, Component.class)) {

			final AppService.Request<Component> req = new Request<Component>(
					callback, cache ? key : null, COMPONENT_CACHE_TIME);

			if (preview) {
				componentSvc().GetPreviewComponent(componentId, req);
			} else {
				componentSvc().GetLiveComponent(componentId, req);
			}
		}
	}
}
