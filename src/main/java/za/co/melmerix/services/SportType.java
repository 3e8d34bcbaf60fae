/*
 * Lists the sports as an enum whose constant names match the JSON text; fromString is the lenient
 * lookup used by SportDetail.sportType(), returning null where valueOf would throw.
 */
package za.co.melmerix.services;

import com.miritix.EnumUtils;

/**
 * The sports with live scores. The name is what the JSON carries ("Football"); feed ids use it
 * lower-cased ("football/123").
 */
public enum SportType {
    Football, Rugby, Cricket;

    /**
     * The constant whose name equals the text ignoring case, e.g. "rugby" gives Rugby; null for
     * null or an unknown name.
     */
    public static SportType fromString(String name) {
        return EnumUtils.parse(SportType.class, name, null);
    }
}
