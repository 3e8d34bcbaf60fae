/*
 * Jackson fills the innings list; it stays null when the response has no inningsList key.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Cricket match: the common match fields plus the innings, first innings first.
 */
public class CricketMatch extends MatchBase {

    @JsonProperty("inningsList")
    private ArrayList<Innings> _inningsList;
}
