/*
 * Jackson request body for search. searchTerm and filterCriteria have setters only and reach the
 * JSON through their annotated fields.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Body of the search calls: a term, the page wanted and the site to search.
 */
public class ArticleSearchQueryParam {

    @JsonProperty("searchTerm")
    private String _searchTerm;
    @JsonProperty("pageNumber")
    private Integer _pageNumber;
    /**
     * Boxed paging values, which stay null when left unset.
     */
    @JsonProperty("pageSize")
    private Integer _pageSize;
    @JsonProperty("siteName")
    private String _siteName;
    /**
     * The setter stores the caller's list itself, not a copy. Changes made to that list before the
     * request is serialized therefore appear in the body.
     */
    @JsonProperty("filterCriteria")
    private ArrayList<String> _filterCriteria;

    public void setSearchTerm(String searchTerm) {
        _searchTerm = searchTerm;
    }

    public void setPageNumber(Integer pageNumber) {
        _pageNumber = pageNumber;
    }
    public Integer getPageNumber() {
        return _pageNumber;
    }

    public void setPageSize(Integer pageSize) {
        _pageSize = pageSize;
    }
    public Integer getPageSize() {
        return _pageSize;
    }

    public void setSiteName(String siteName) {
        _siteName = siteName;
    }
    public String getSiteName() {
        return _siteName;
    }

    public void setFilterCriteria(ArrayList<String> filterCriteria) {
        _filterCriteria = filterCriteria;
    }
}
