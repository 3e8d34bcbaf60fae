/*
 * Request body for one page of live-article posts, tied to one article by its CMS UUID.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * Asks for one page of the live posts of an article. PascalCase keys, like the
 * LiveUpdateArticleInfo posts it returns.
 */
public class LiveUpdateArticleParam {

    /**
     * Jackson writes a UUID as its 36-character hyphenated string, so the server receives text.
     */
    @JsonProperty("CmsArticleId")
    private UUID _CmsArticleId;
    /**
     * Boxed page values, which stay null when left unset.
     */
    @JsonProperty("PageNumber")
    private Integer _PageNumber;
    @JsonProperty("PageSize")
    private Integer _PageSize;

    public void setCmsArticleId(UUID CmsArticleId) {
        _CmsArticleId = CmsArticleId;
    }
    public UUID getCmsArticleId() {
        return _CmsArticleId;
    }

    public void setPageNumber(Integer PageNumber) {
        _PageNumber = PageNumber;
    }
    public Integer getPageNumber() {
        return _PageNumber;
    }

    public void setPageSize(Integer PageSize) {
        _PageSize = PageSize;
    }
    public Integer getPageSize() {
        return _PageSize;
    }
}
