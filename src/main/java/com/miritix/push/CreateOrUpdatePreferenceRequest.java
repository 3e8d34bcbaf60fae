/*
 * Jackson request body for creating or updating push preferences, mapping time block, frequency,
 * categories and breaking news to capitalised JSON names. The active flag is kept as a boolean but
 * reaches JSON only as the integer IsUserActive, through the state accessors.
 */
package com.miritix.push;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class CreateOrUpdatePreferenceRequest {

    @JsonProperty("TimeBlock")
    private TimeBlock timeblock;
    
    /**
     * Hidden from JSON; getUserActiveState and setUserActiveState carry it as IsUserActive
     * instead.
     */
    @JsonIgnore
    boolean isUserActive;
    
    @JsonProperty("Frequency")
    private String frequency;
    
    @JsonProperty("Categories")
    private ArrayList<String> categories;
     
    @JsonProperty("BreakingNews")
    private int breakingNews = 0;

    public boolean isUserActive() {
        return isUserActive;
    }

    public void setUserActive(boolean isActive) {
        isUserActive = isActive;
    }

    @JsonProperty("IsUserActive")
    public int getUserActiveState() {
        // Maps true to 1 and false to 0.
        return isUserActive ? 1 : 0;
    }

    @JsonProperty("IsUserActive")
    public void setUserActiveState(int state) {
        // Only exactly 1 means active; 0, 2 or -1 all give false.
        isUserActive = state == 1;
    }
    
    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public int getBreakingNews() {
        return breakingNews;
    }

    public void setBreakingNews(int breakingNews) {
        this.breakingNews = breakingNews;
    }


    public TimeBlock getTimeblock() {
        return timeblock;
    }

    public void setTimeblock(TimeBlock timeblock) {
        this.timeblock = timeblock;
    }
    
    
    
}
