/*
 * Answers app configuration queries from Android resources and the installed package's metadata,
 * reading each value fresh on every call through the App singleton. Version lookups fall back to a
 * fixed value and log the error instead of throwing.
 */
package com.miritix.app.impl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.miritix.R;
import com.miritix.app.App;
import com.miritix.app.AppConfig;

import java.util.Locale;

public class AppConfigImpl implements AppConfig
{
    @Override
    public String supportEmail() {
        return App.string(R.string.supportEmail);
    }

    @Override
    public String appName() {
        return App.string(R.string.appName);
    }

    @Override
    public String versionName() {
	    // Stays "unknown" when the package lookup or versionName read fails, so callers get a
	    // non-null string either way.
	    String version = "unknown";
        try {
            PackageInfo pinfo = App.instance().getPackageManager().getPackageInfo(App.packageName(), 0);
            version = pinfo.versionName.toString();
        } catch (Throwable e) {
            App.log().error(this, e);
        }
	    return version;
    }
    
    @Override
    public int version() {
        // -1 tells callers that the version code could not be read.
        int version = -1;
        try {
            PackageInfo pinfo = App.instance().getPackageManager().getPackageInfo(App.packageName(), 0);
            version = pinfo.versionCode;
        } catch (Throwable e) {
            App.log().error(this, e);
        }
        return version;
    }

    @Override
    public boolean viewServerEnabled() {
        // The resource flag alone cannot turn the view server on; on a non-debuggable build this
        // returns false whatever the resource says.
        return debug() && App.bool(R.bool.viewServerEnabled);
    }

    @Override
    public Locale locale() {
        return Locale.getDefault();
    }

    @Override
    public boolean debug() {
        // The debuggable flag is read from the installed application's info, so it follows the
        // build that is running.
        return (App.instance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    
}
