/*
 * Holds the user's push preference entries, an optional time block and a frequency resolved
 * against the frequencies defined in the push config. Every lookup is a linear scan over the
 * preference list, which must be non-null before get, getByCat or getBreakingNews is used.
 */
package com.miritix.push;

import com.miritix.ui.CmsApp;

import java.util.ArrayList;

public class PushPreferences {

    ArrayList<PushPreference> preferences;
    TimeBlock timeBlock;

    private PushFrequency frequency;

    public PushPreferences(ArrayList<PushPreference> preferences, TimeBlock timeBlock) {
        this.preferences = preferences;
        this.timeBlock = timeBlock;
    }

    /**
     * Matches case-insensitively against the configured frequencies. If several match, the last
     * one wins. If none match, the previous frequency is kept rather than cleared.
     */
    public void setFrequency(String frequencyId) {
        for(PushFrequency f : CmsApp.config().getPushConfig().frequencies) {
            if(f.getId().equalsIgnoreCase(frequencyId)) {
                this.frequency = f;
            }
        }
    }

    public PushFrequency getFrequency() {
        return frequency;
    }

    public ArrayList<PushPreference> getPreferences() {
        return preferences;
    }

    public void setPreferences(ArrayList<PushPreference> preferences) {
        this.preferences = preferences;
    }

    public TimeBlock getTimeBlock() {
        return timeBlock;
    }

    public void setTimeBlock(TimeBlock timeBlock) {
        this.timeBlock = timeBlock;
    }

    /**
     * Exact, case-sensitive match on id; returns the first hit, or null when absent.
     */
    public PushPreference get(String id) {
        for (PushPreference p : preferences) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Matches the category case-insensitively and always returns a new list, empty when nothing
     * matches. cat must be non-null because the comparison is called on it.
     */
    public ArrayList<PushPreference> getByCat(String cat) {
        ArrayList<PushPreference> prefs = new ArrayList<>();
        for (PushPreference p : preferences) {
            if (cat.equalsIgnoreCase(p.getCategory())) {
                prefs.add(p);
            }
        }
        return prefs;
    }

    /**
     * Resolved through the configured breaking-news id; null when the list has no entry with that
     * id.
     */
    public PushPreference getBreakingNews() {
        return get(CmsApp.config().getPushConfig().getBreakingNewsId());
    }
}
