/*
 * Poll read from JSON, holding a list of VoteOption objects that Jackson fills through their
 * annotated private fields.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A poll: its question and the options with the votes counted so far. AddVote takes an option's
 * voteOptionId.
 */
public class VoteResult {

    @JsonProperty("voteId")
    private String _voteId;
    @JsonProperty("question")
    private String _question;
    @JsonProperty("options")
    private ArrayList<VoteOption> _options;

    public void setVoteId(String voteId) {
        _voteId = voteId;
    }
    public String getVoteId() {
        return _voteId;
    }

    public String getQuestion() {
        return _question;
    }

    public ArrayList<VoteOption> getOptions() {
        return _options;
    }

    /**
     * Static, because Jackson cannot create a non-static inner class without an outer instance.
     * Making it non-static would break reading the options.
     */
    public static class VoteOption {

        @JsonProperty("voteOptionId")
        private String _voteOptionId;
        @JsonProperty("text")
        private String _text;
        /**
         * Boxed count that is null when absent; only Jackson sets it, through the field.
         */
        @JsonProperty("votes")
        private Integer _votes;

        public String getVoteOptionId() {
            return _voteOptionId;
        }

        public void setText(String text) {
            _text = text;
        }
        public String getText() {
            return _text;
        }
    }
}
