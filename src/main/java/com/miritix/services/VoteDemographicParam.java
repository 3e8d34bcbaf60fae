/*
 * Request body for AddVoteDemographic, tied to its poll by voteId.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Who cast a vote: sent after AddVote for the same poll.
 */
public class VoteDemographicParam {

    @JsonProperty("voteId")
    private String _voteId;
    @JsonProperty("gender")
    private String _gender;
    /**
     * age is boxed, so it can stay null. gender and age have no accessors here and are written by
     * Jackson from their fields alone.
     */
    @JsonProperty("age")
    private Integer _age;
    @JsonProperty("location")
    private String _location;

    public void setVoteId(String voteId) {
        _voteId = voteId;
    }
    public String getVoteId() {
        return _voteId;
    }

    public String getLocation() {
        return _location;
    }
}
