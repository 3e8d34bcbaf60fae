/*
 * Describes a tournament entry. Jackson turns the tournamentId text into a UUID, so a value that
 * is not a valid UUID fails the whole parse.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * A tournament to pick; its id is what the Sport.svc calls take.
 */
public class Tournament {

    @JsonProperty("tournamentId")
    private UUID _tournamentId;

    @JsonProperty("tournamentName")
    private String _tournamentName;

    public UUID getTournamentId() {
        return _tournamentId;
    }

    public String getTournamentName() {
        return _tournamentName;
    }
}
