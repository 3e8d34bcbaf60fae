/*
 * Describes a match team; the name can be replaced, while teamId stays as read and matches Scorer
 * entries by equal text.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Team of a match: its name, and the id that scorer entries carry in their teamId.
 */
public class Team {

    @JsonProperty("teamId")
    private String _teamId;

    @JsonProperty("teamName")
    private String _teamName;

    public void setTeamName( String value ) {
         _teamName = value;
    }

    public String getTeamName() {
        return _teamName;
    }
}
