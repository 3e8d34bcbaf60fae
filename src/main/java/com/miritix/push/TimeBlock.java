/*
 * JSON bean for a notification time block, bound by Jackson. The @JsonProperty names map
 * capitalised JSON keys onto these fields, so the fields keep their own names. The numeric fields
 * are typed as Number, so Jackson can bind whichever numeric form the JSON carries. A TimeBlock
 * lives in PushPreferences, but no request in this document sends one.
 */
package com.miritix.push;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TimeBlock {

    @JsonProperty("EndTime")
    private String endTime;
    @JsonProperty("IsActive")
    private Number isActive;
    @JsonProperty("StartTime")
    private String startTime;
    @JsonProperty("TimeBlockId")
    private Number timeBlockId;
    @JsonProperty("UserId")
    private Number userId;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Number getIsActive() {
        return isActive;
    }

    public void setIsActive(Number isActive) {
        this.isActive = isActive;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Number getTimeBlockId() {
        return timeBlockId;
    }

    public void setTimeBlockId(Number timeBlockId) {
        this.timeBlockId = timeBlockId;
    }

    public Number getUserId() {
        return userId;
    }

    public void setUserId(Number userId) {
        this.userId = userId;
    }

}
