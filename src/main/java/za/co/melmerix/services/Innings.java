/*
 * Describes one cricket innings: its batsman and bowler lists, a heading, and the fall of wickets
 * kept as raw text.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One cricket innings. fallOfWicketList is one comma separated text, e.g. "1-12, 2-40".
 */
public class Innings {

    @JsonProperty("batsmen")
    private ArrayList<Batsman> _batsmen;

    @JsonProperty("bowlers")
    private ArrayList<Bowler> _bowlers;

    /**
     * Nothing in this class splits the text into separate wicket entries.
     */
    @JsonProperty("fallOfWicketList")
    private String _fallOfWicketList;

    @JsonProperty("heading")
    private String _heading;
}
