/*
 * Describes one scoring entry: the player, the minute as text, and the team id that matches it to
 * a Team.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One score (goal, try, conversion, drop goal or penalty) of the team teamId at the minute
 * scoreTime.
 */
public class Scorer {

    @JsonProperty("playerName")
    private String _playerName;

    @JsonProperty("scoreTime")
    private String _scoreTime;

    @JsonProperty("teamId")
    private String _teamId;
}
