/*
 * Jackson fills minutes from the same JSON entry that supplies the inherited text.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Adds the minute mark to Commentary entries. It stays a string and is never parsed.
 */
public class FootballCommentary extends Commentary {

    @JsonProperty("minutes")
    private String _minutes;
}
