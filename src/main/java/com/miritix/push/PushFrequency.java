/*
 * Holds only an id and has no setter, so it does not change after creation.
 */
package com.miritix.push;

/**
 * A push frequency offered by the config's pushConfig.frequencies. The id is what the push server
 * receives.
 */
public class PushFrequency {

    private String id;

    public String getId() {
        return id;
    }
}
