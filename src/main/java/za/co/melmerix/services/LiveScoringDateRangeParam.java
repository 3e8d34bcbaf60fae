/*
 * Request body for the past-matches POST calls in LiveScoringService: Jackson writes the from
 * date, the to date and the sport type under the JSON keys named by each annotation.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveScoringDateRangeParam {

    /**
     * Dates are passed as plain strings, and no format is parsed or checked here.
     */
    @JsonProperty("fromDate")
    private String _fromDate;

    @JsonProperty("sportType")
    private Integer _sportType;

    @JsonProperty("toDate")
    private String _toDate;

    public void setFromDate( String value ) {
         _fromDate = value;
    }

    public String getFromDate() {
        return _fromDate;
    }

    public void setToDate( String value ) {
         _toDate = value;
    }

    public String getToDate() {
        return _toDate;
    }

    public void setSportType( Integer value ) {
         _sportType = value;
    }

    public Integer getSportType() {
        return _sportType;
    }
}
