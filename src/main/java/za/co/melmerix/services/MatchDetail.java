/*
 * Venue details nested under matchDetail in MatchBase: the venue name and the attendance, both as
 * unparsed strings, so attendance is never checked to be numeric.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchDetail {

    @JsonProperty("attendance")
    private String _attendance;

    @JsonProperty("venueName")
    private String _venueName;

    public void setVenueName( String value ) {
         _venueName = value;
    }

    public String getVenueName() {
        return _venueName;
    }

    public void setAttendance( String value ) {
         _attendance = value;
    }

    public String getAttendance() {
        return _attendance;
    }
}
