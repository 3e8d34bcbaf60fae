/*
 * Holds three free-text facts about a match (status, man of the match and toss), each read from
 * and written to the JSON key on its annotation.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchInfo {

    @JsonProperty("manOfMatch")
    private String _manOfMatch;

    @JsonProperty("status")
    private String _status;

    @JsonProperty("toss")
    private String _toss;

    public void setStatus( String value ) {
         _status = value;
    }

    public String getStatus() {
        return _status;
    }

    public void setManOfMatch( String value ) {
         _manOfMatch = value;
    }

    public String getManOfMatch() {
        return _manOfMatch;
    }

    public void setToss( String value ) {
         _toss = value;
    }

    public String getToss() {
        return _toss;
    }
}
