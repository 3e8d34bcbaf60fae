/*
 * Carries one post of a live-updating article, as returned inside the PagedList from
 * GetLiveArticleInfo. Jackson fills each private field from the capitalised JSON key named in its
 * annotation. Unlike Article, it types its date as Date and its two coded fields as enums, so
 * conversion happens during deserialization and a bad value fails there rather than later. Every
 * field starts null, and the accessors only read or replace references.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.UUID;

public class LiveUpdateArticleInfo {

    /**
     * PostId is an Integer, so a post without an id reads back as null rather than 0.
     */
    @JsonProperty("PostId")
    private Integer _PostId;
    @JsonProperty("CmsArticleId")
    private UUID _CmsArticleId;
    /**
     * Jackson turns PostedOn into a Date according to the mapper's date settings, since this class
     * sets no format of its own.
     */
    @JsonProperty("PostedOn")
    private Date _PostedOn;
    /**
     * Deserialized through LiveArticlePostStatus.fromString, so the key may hold either the name
     * or the numeric code, for example "Pending" or "0".
     */
    @JsonProperty("State")
    private LiveArticlePostStatus _State;
    @JsonProperty("PostedText")
    private String _PostedText;
    @JsonProperty("RelatedText")
    private String _RelatedText;
    @JsonProperty("RelatedUrl")
    private String _RelatedUrl;
    @JsonProperty("LargeRepositoryItemCdnUrl")
    private String _LargeRepositoryItemCdnUrl;
    @JsonProperty("SmallRepositoryItemCdnUrl")
    private String _SmallRepositoryItemCdnUrl;
    @JsonProperty("EmbedUrl")
    private String _EmbedUrl;
    /**
     * Read through EmbedType.fromString in the same way, so "Vimeo" and "4" both give Vimeo.
     */
    @JsonProperty("EmbedType")
    private EmbedType _EmbedType;
    @JsonProperty("EmbedHtml")
    private String _EmbedHtml;

    public void setPostId(Integer PostId) {
        _PostId = PostId;
    }
    public Integer getPostId() {
        return _PostId;
    }

    public void setCmsArticleId(UUID CmsArticleId) {
        _CmsArticleId = CmsArticleId;
    }
    public UUID getCmsArticleId() {
        return _CmsArticleId;
    }

    public void setPostedOn(Date PostedOn) {
        _PostedOn = PostedOn;
    }
    public Date getPostedOn() {
        return _PostedOn;
    }

    public void setState(LiveArticlePostStatus State) {
        _State = State;
    }
    public LiveArticlePostStatus getState() {
        return _State;
    }

    public void setPostedText(String PostedText) {
        _PostedText = PostedText;
    }
    public String getPostedText() {
        return _PostedText;
    }

    public void setRelatedUrl(String RelatedUrl) {
        _RelatedUrl = RelatedUrl;
    }
    public String getRelatedUrl() {
        return _RelatedUrl;
    }

    public void setLargeRepositoryItemCdnUrl(String LargeRepositoryItemCdnUrl) {
        _LargeRepositoryItemCdnUrl = LargeRepositoryItemCdnUrl;
    }
    public String getLargeRepositoryItemCdnUrl() {
        return _LargeRepositoryItemCdnUrl;
    }

    public void setSmallRepositoryItemCdnUrl(String SmallRepositoryItemCdnUrl) {
        _SmallRepositoryItemCdnUrl = SmallRepositoryItemCdnUrl;
    }
    public String getSmallRepositoryItemCdnUrl() {
        return _SmallRepositoryItemCdnUrl;
    }

    public void setEmbedUrl(String EmbedUrl) {
        _EmbedUrl = EmbedUrl;
    }
    public String getEmbedUrl() {
        return _EmbedUrl;
    }

    public void setEmbedType(EmbedType EmbedType) {
        _EmbedType = EmbedType;
    }
    public EmbedType getEmbedType() {
        return _EmbedType;
    }

    public void setEmbedHtml(String EmbedHtml) {
        _EmbedHtml = EmbedHtml;
    }
    public String getEmbedHtml() {
        return _EmbedHtml;
    }

    public void setRelatedText(String RelatedText) {
        _RelatedText = RelatedText;
    }
    public String getRelatedText() {
        return _RelatedText;
    }
}
