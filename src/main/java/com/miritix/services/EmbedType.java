/*
 * Maps embed kinds to fixed numeric codes, from 0 for Facebook through 6 for Soundcloud, and back
 * again.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EmbedType {

    Facebook(0),
    Twitter(1),
    Instagram(2),
    Youtube(3),
    Vimeo(4),
    Vine(5),
    Soundcloud(6);

    private final int _value;
    private EmbedType(Integer value) { _value = value; }
    public int value() { return _value; }
    public static EmbedType fromInt(int val){
        for (EmbedType c : EmbedType.values()) {
            if (val == c.value()) {
                return c;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Jackson builds values through this creator. A case-insensitive name match wins first, so
     * "youtube" gives Youtube. Otherwise the text is parsed as a code, so "3" also gives Youtube,
     * while "9", "abc" or null end in IllegalArgumentException.
     */
    @JsonCreator
    public static EmbedType fromString(String val){
        for (EmbedType c : EmbedType.values()) {
            if (c.name().equalsIgnoreCase(val)) {
                return c;
            }
        }
        EmbedType enumType;
        try {
            enumType = fromInt(Integer.parseInt(val));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }

        return enumType;
    }
    @Override
    public String toString() { return _value + ""; }
}
