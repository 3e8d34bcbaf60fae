/*
 * Jackson-mapped preference data using the same JSON names as the request class, but holding
 * BreakingNews and IsUserActive as plain booleans instead of integers.
 */
package com.miritix.push;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PreferenceResponse {
  
    /**
     * Boolean here, while CreateOrUpdatePreferenceRequest sends this field as an int.
     */
    @JsonProperty("BreakingNews")
    private boolean breakingNews;
    
    @JsonProperty("Categories")
    private List<String> categories;
    
    @JsonProperty("Frequency")
    private String frequency;
    
    /**
     * Mapped straight onto a boolean field, without the int conversion the request classes use.
     */
    @JsonProperty("IsUserActive")
    private boolean isUserActive;
    
    @JsonProperty("TimeBlock")
    private TimeBlock timeBlock;

    public boolean getBreakingNews() {
        return breakingNews;
    }

    public void setBreakingNews(boolean breakingNews) {
        this.breakingNews = breakingNews;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public boolean getIsUserActive() {
        return isUserActive;
    }

    public void setIsUserActive(boolean isUserActive) {
        this.isUserActive = isUserActive;
    }

    public TimeBlock getTimeBlock() {
        return timeBlock;
    }

    public void setTimeBlock(TimeBlock timeBlock) {
        this.timeBlock = timeBlock;
    }    
}
