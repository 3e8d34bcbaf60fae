/*
 * Jackson fills the three private fields by their @JsonProperty keys; cardTime stays a string and
 * no getters are defined.
 */
package za.co.melmerix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A card given in a match: cardType "Y" (yellow) or "R" (red), cardTime the minute.
 */
public class Discipline {

    @JsonProperty("cardReceiverPlayerName")
    private String _cardReceiverPlayerName;

    @JsonProperty("cardTime")
    private String _cardTime;

    @JsonProperty("cardType")
    private String _cardType;
}
