/*
 * Gives the two states of a live post fixed codes, 0 for Pending and 1 for Published, with lookups
 * by code and by name.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum LiveArticlePostStatus {

    Pending(0),
    Published(1);

    private final int _value;
    private LiveArticlePostStatus(Integer value) { _value = value; }
    public int value() { return _value; }
    public static LiveArticlePostStatus fromInt(int val){
        for (LiveArticlePostStatus c : LiveArticlePostStatus.values()) {
            if (val == c.value()) {
                return c;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Used by Jackson for the State field. "published" and "1" both give Published, and any other
     * text, including "2", raises IllegalArgumentException.
     */
    @JsonCreator
    public static LiveArticlePostStatus fromString(String val){
        for (LiveArticlePostStatus c : LiveArticlePostStatus.values()) {
            if (c.name().equalsIgnoreCase(val)) {
                return c;
            }
        }
        LiveArticlePostStatus enumType;
        try {
            enumType = fromInt(Integer.parseInt(val));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }

        return enumType;
    }
    /**
     * Returns the code as text, so Published prints as "1" rather than its name.
     */
    @Override
    public String toString() { return _value + ""; }
}
