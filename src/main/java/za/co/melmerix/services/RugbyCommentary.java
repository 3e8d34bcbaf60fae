/*
 * Adds a minutes value, stored as a string, to the fields inherited from Commentary for the rugby
 * commentary entries returned by LiveScoringService.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RugbyCommentary extends Commentary {

    @JsonProperty("minutes")
    private String _minutes;

	 public void setMinutes( String value ) {
			 _minutes = value;
	}
		
	public String getMinutes() {
		return _minutes;
}
	
}
