/*
 * Jackson request body for CommentAction. action and id can be read back; the other two are only
 * set, then written from their fields.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a comment action (e.g. action "report") on the comment with the given id.
 */
public class CommentParam {

    @JsonProperty("action")
    private String _action;
    @JsonProperty("id")
    private String _id;
    /**
     * Boolean, so an unset flag stays null rather than false.
     */
    @JsonProperty("decrementlikes")
    private Boolean _decrementlikes;
    @JsonProperty("site")
    private String _site;

    public void setAction(String action) {
        _action = action;
    }
    public String getAction() {
        return _action;
    }

    public void setId(String id) {
        _id = id;
    }
    public String getId() {
        return _id;
    }

    public void setDecrementlikes(Boolean decrementlikes) {
        _decrementlikes = decrementlikes;
    }

    public void setSite(String site) {
        _site = site;
    }
}
