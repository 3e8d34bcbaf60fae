/*
 * Jackson request body for registering a device for push: device id, bundle id and token under
 * capitalised JSON names, with the active flag sent as the integer IsActive. The constructor fills
 * all four fields at once.
 */
package com.miritix.push;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateOrUpdateUserRequest {
    
    @JsonProperty("UdId")
    String udId;
    
    @JsonProperty("BundleId")
    String bundleId;
    
    @JsonProperty("Token")
    String token;
    
    /**
     * Excluded from JSON; getActiveState and setActiveState stand in for it as IsActive.
     */
    @JsonIgnore
    boolean isActive;

    public CreateOrUpdateUserRequest(String udId, String bundleId, String token, boolean isActive) {
        this.udId = udId;
        this.bundleId = bundleId;
        this.token = token;
        this.isActive = isActive;
    }

    public String getUdId() {
        return udId;
    }

    public void setUdId(String udId) {
        this.udId = udId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }
    
    @JsonProperty("IsActive")
    public int getActiveState() {
        // Sends 1 for active and 0 otherwise.
        return isActive ? 1 : 0;
    }
    
    @JsonProperty("IsActive")
    public void setActiveState(int state) {
         // Any value but 1, such as 0 or 2, reads as inactive.
         isActive = state == 1;
    }
    
}
