/*
 * Hook for config fields: CmsAppConfig.init calls init on each field value implementing it.
 */
package com.miritix.ui.cms;

import com.miritix.app.AppConfig;

public interface ConfigInit {
	void init(AppConfig config);
}
