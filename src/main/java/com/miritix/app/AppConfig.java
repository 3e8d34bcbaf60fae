/*
 * Read-only settings for the app, such as debug mode, locale and whether activities use the view
 * server.
 */
package com.miritix.app;

import java.util.Locale;

public interface AppConfig {
	
	public boolean debug();
	public String appName();
	public String versionName();
	public int version();
	
	public String supportEmail();
	public Locale locale();
	public boolean viewServerEnabled();
}
