/*
 * Holds one related article as a mutable Jackson data object. Each private field is bound to a
 * JSON key by its @JsonProperty annotation, and plain setters and getters read and write those
 * fields without checks or conversion.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RelatedArticle {

    /**
     * The annotation names the JSON key, so the underscore prefix on the field never appears in
     * the serialized form, and renaming the field alone leaves the wire format unchanged.
     */
    @JsonProperty("articleId")
    private String _articleId;

    @JsonProperty("publishedDate")
    private String _publishedDate;

    @JsonProperty("siteName")
    private String _siteName;

    @JsonProperty("synopsis")
    private String _synopsis;

    @JsonProperty("thumbnailURL")
    private String _thumbnailURL;

    @JsonProperty("title")
    private String _title;

    /**
     * Boxed Integer rather than int, so a missing or null type in the JSON stays null instead of
     * becoming 0.
     */
    @JsonProperty("type")
    private Integer _type;

    public void setType( Integer value ) {
         _type = value;
    }

    public Integer getType() {
        return _type;
    }

    public void setSynopsis( String value ) {
         _synopsis = value;
    }

    public String getSynopsis() {
        return _synopsis;
    }

    public void setThumbnailURL( String value ) {
         _thumbnailURL = value;
    }

    public String getThumbnailURL() {
        return _thumbnailURL;
    }

    public void setArticleId( String value ) {
         _articleId = value;
    }

    public String getArticleId() {
        return _articleId;
    }

    public void setTitle( String value ) {
         _title = value;
    }

    public String getTitle() {
        return _title;
    }

    public void setPublishedDate( String value ) {
         _publishedDate = value;
    }

    public String getPublishedDate() {
        return _publishedDate;
    }

    public void setSiteName( String value ) {
         _siteName = value;
    }

    public String getSiteName() {
        return _siteName;
    }
}
