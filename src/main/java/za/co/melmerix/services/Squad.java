/*
 * Describes one squad member: name, squad number and substitute flag, all kept as the JSON strings
 * and not parsed.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One player of a match squad. substituteInfo is "Yes" for a substitute.
 */
public class Squad {

    @JsonProperty("playerName")
    private String _playerName;

    @JsonProperty("playerSquadNumber")
    private String _playerSquadNumber;

    @JsonProperty("substituteInfo")
    private String _substituteInfo;
}
