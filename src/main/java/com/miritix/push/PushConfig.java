/*
 * Holds push settings: GCM sender id, enabled flag, breaking news id, the preference list,
 * frequencies and a default frequency. init reconciles the enabled flag and the preference list
 * with shared preferences. A stored value replaces the field, and when nothing is stored the
 * current field value is written so later launches read it back. Because init persists whatever
 * the fields hold at that moment, they need to be set before it runs.
 */
package com.miritix.push;

import com.miritix.app.App;
import com.miritix.app.AppConfig;
import com.miritix.ui.cms.ConfigInit;

import java.util.ArrayList;

public class PushConfig implements ConfigInit {

  /**
   * Google Cloud Messaging client registration sender id.
   */
  private String gcmSenderId;
  
  /**
   * Determines if push is enabled.
   */
  private boolean enabled;
  
  private String breakingNewsId;
  
  private ArrayList<PushPreference> preferences;

  private String defaultFrequency;
  
  public String getGcmSenderId() {
    return gcmSenderId;
  }

  public void setGcmSenderId(String gcmSenderId) {
    this.gcmSenderId = gcmSenderId;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public ArrayList<PushPreference> getPreferences() {
    return preferences;
  }

  public void setPreferences(ArrayList<PushPreference> preferences) {
    this.preferences = preferences;
  }

  public String getBreakingNewsId() {
    return breakingNewsId;
  }

  public void setBreakingNewsId(String breakingNewsId) {
    this.breakingNewsId = breakingNewsId;
  }

  ArrayList<PushFrequency> frequencies;
   
  public ArrayList<PushFrequency> getFrequencies() {
    return frequencies;
  }

  public void setFrequencies(ArrayList<PushFrequency> frequencies) {
    this.frequencies = frequencies;
  }
  
  

  public String getDefaultFrequency() {
    return defaultFrequency;
  }

  public void setDefaultFrequency(String defaultFrequency) {
    this.defaultFrequency = defaultFrequency;
  }



  /**
   * persistence key for shared preferences to store the enabled flag
   */
  private static final String PREF_ENABLED = PushConfig.class.getName() + ".enabled";
  
  @Override
  public void init(AppConfig config) {
    
    App.log().debug(this, "initializing push prefs");

    // if the persisted value exists for enabled, set that value, otherwise, default
    if (App.prefs().has(PREF_ENABLED)) {
      // A stored value wins; the current field is only the fallback passed to get.
      setEnabled(App.prefs().get(PREF_ENABLED, isEnabled()));
    } else {
      App.log().debug(this, "initializing push prefs - defaultEnabled :%s", isEnabled());
      // First run: write the configured default so the key exists from now on.
      App.prefs().set(PREF_ENABLED, isEnabled());
    }

    // if the cached prefs exist, load them, otherwise persist the default prefs in config
    if (App.prefs().has(PushManager.PREF_PUSH_PREFS)) {

      App.log().debug(this, "initializing push prefs - loading prefs from shared prefs");
      // The key can exist yet read as null; in that case the configured prefs are written over it.
      String prefsJson = App.prefs().get(PushManager.PREF_PUSH_PREFS, (String)null);
      if (prefsJson == null) {
        App.prefs().set(PushManager.PREF_PUSH_PREFS, App.serialize(this.preferences));
      }
      else {
        // Parses the cached JSON back into a list of PushPreference.
        ArrayList<PushPreference> cachedPrefs = App.deserialize(prefsJson, PushManager.listof(PushPreference.class));
        
        // If parsing yields null, the configured preferences are kept.
        if (cachedPrefs != null) {
          this.preferences = cachedPrefs;
        }
      }
    }
    else {
      App.log().debug(this, "initializing push prefs - defaulting to config prefs");
      App.prefs().set(PushManager.PREF_PUSH_PREFS, App.serialize(this.preferences));
    }
    
    // Logs id, name and category of each preference in the list chosen above, showing whether
    // cached or configured prefs are in use.
    for(PushPreference p : preferences) {
      App.log().debug(this, "pref %s %s %s", p.getId(), p.getName(), p.getCategory());
    }
  }  
  
}
