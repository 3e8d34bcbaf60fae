/*
 * The shared base of the sport entries; Jackson fills text through @JsonProperty.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One commentary entry of a match.
 */
public class Commentary {

    @JsonProperty("text")
    private String _text;
}
