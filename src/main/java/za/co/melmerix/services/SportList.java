/*
 * Groups one sport's tournaments as GetFilteredTournaments returns them; getSportType gives the
 * raw name, which SportType.fromString turns into the enum.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The tournaments of one sport. sportType is the sport name, e.g. "Football".
 */
public class SportList {

    @JsonProperty("sportType")
    private String _sportType;

    @JsonProperty("tournaments")
    private ArrayList<Tournament> _tournaments;

    public String getSportType() {
        return _sportType;
    }

    public ArrayList<Tournament> getTournaments() {
        return _tournaments;
    }
}
