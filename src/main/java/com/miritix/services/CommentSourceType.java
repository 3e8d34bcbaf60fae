/*
 * Two-value enum with an int code for each constant. fromInt and fromString map input back to a
 * constant, and Jackson reads the type through fromString.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Where a comment was written. On the wire it is the numeric code (see toString), like EmbedType.
 */
public enum CommentSourceType {

    Web(0),
    Mobile(1);

    private final int _value;
    private CommentSourceType(Integer value) { _value = value; }
    public int value() { return _value; }
    /**
     * Linear scan of the codes: 1 gives Mobile, while 5 throws IllegalArgumentException.
     */
    public static CommentSourceType fromInt(int val){
        for (CommentSourceType c : CommentSourceType.values()) {
            if (val == c.value()) {
                return c;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Accepts a constant name in any case or its numeric code.
     */
    @JsonCreator
    public static CommentSourceType fromString(String val){
        for (CommentSourceType c : CommentSourceType.values()) {
            if (c.name().equalsIgnoreCase(val)) {
                return c;
            }
        }
        CommentSourceType sourceType;
        // Names are tried first, then the text as a number. "MOBILE" and "1" both give Mobile,
        // while "x", "7" or null all end in IllegalArgumentException.
        try {
            sourceType = fromInt(Integer.parseInt(val));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }

        return sourceType;
    }

    @Override
    public String toString() { return _value + ""; }
}
