/*
 * Jackson model of one comment, read and written through its annotated private fields, so every
 * property round-trips even where it has no getter or setter. Replies nest as Comment objects,
 * which makes the type recursive. Numeric properties are boxed Integers, so a key the server
 * leaves out stays null instead of becoming 0.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A reader's comment on an article. Top-level comments carry their replies in childComments; a
 * reply names its parent in parentId. creationDate is a string in "yyyy/MM/dd hh:mm:ss a".
 */
public class Comment {

    @JsonProperty("id")
    private String _id;
    @JsonProperty("parentId")
    private String _parentId;
    /**
     * Each reply is itself a Comment and may hold its own childComments. The list stays null when
     * the JSON has no such key, and the setter keeps the caller's list rather than a copy.
     */
    @JsonProperty("childComments")
    private ArrayList<Comment> _childComments;
    @JsonProperty("body")
    private String _body;
    @JsonProperty("author")
    private String _author;
    /**
     * Kept as text in the stated pattern. Any date arithmetic needs parsing by the caller with a
     * matching format, where hh is the 12-hour clock and a is the AM/PM marker.
     */
    @JsonProperty("creationDate")
    private String _creationDate;
    @JsonProperty("profilePic")
    private String _profilePic;
    @JsonProperty("appName")
    private String _appName;
    @JsonProperty("rapUserId")
    private String _rapUserId;
    /**
     * Read through CommentSourceType.fromString, which accepts a constant name in any case or a
     * numeric code. Anything else throws IllegalArgumentException and fails the whole conversion.
     */
    @JsonProperty("source")
    private CommentSourceType _source;
    @JsonProperty("likes")
    private Integer _likes;
    @JsonProperty("dislikes")
    private Integer _dislikes;
    @JsonProperty("profileType")
    private Integer _profileType;
    @JsonProperty("rating")
    private Integer _rating;
    /**
     * getStatus() returns an Integer; unboxing it into an int throws NullPointerException when the
     * server sent no status.
     */
    @JsonProperty("status")
    private Integer _status;

    public void setId(String id) {
        _id = id;
    }
    public String getId() {
        return _id;
    }

    public void setParentId(String parentId) {
        _parentId = parentId;
    }
    public String getParentId() {
        return _parentId;
    }

    public void setChildComments(ArrayList<Comment> childComments) {
        _childComments = childComments;
    }
    public ArrayList<Comment> getChildComments() {
        return _childComments;
    }

    public void setBody(String body) {
        _body = body;
    }
    public String getBody() {
        return _body;
    }

    public void setAuthor(String author) {
        _author = author;
    }
    public String getAuthor() {
        return _author;
    }

    public void setCreationDate(String creationDate) {
        _creationDate = creationDate;
    }
    public String getCreationDate() {
        return _creationDate;
    }

    public void setProfilePic(String profilePic) {
        _profilePic = profilePic;
    }
    public String getProfilePic() {
        return _profilePic;
    }

    public void setAppName(String appName) {
        _appName = appName;
    }

    public void setRapUserId(String rapUserId) {
        _rapUserId = rapUserId;
    }
    public String getRapUserId() {
        return _rapUserId;
    }

    public void setSource(CommentSourceType source) {
        _source = source;
    }
    public CommentSourceType getSource() {
        return _source;
    }

    public void setLikes(Integer likes) {
        _likes = likes;
    }

    public void setDislikes(Integer dislikes) {
        _dislikes = dislikes;
    }

    public void setProfileType(Integer profileType) {
        _profileType = profileType;
    }

    public void setRating(Integer rating) {
        _rating = rating;
    }

    public void setStatus(Integer status) {
        _status = status;
    }
    public Integer getStatus() {
        return _status;
    }
}
