/*
 * Only the enabled flag can change once the object exists; id, name and category have getters
 * only.
 */
package com.miritix.push;

/**
 * One push topic the user can switch on or off, read from the config's pushConfig.preferences and
 * cached as JSON in shared preferences. The id is what the push server receives.
 */
public class PushPreference {

    private String id;
    private String name;
    private String category;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes this object only. Nothing in this setter touches the copy stored in shared
     * preferences.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
