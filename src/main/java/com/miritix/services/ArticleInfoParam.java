/*
 * Jackson request model whose four wire keys come from the field annotations, so renaming a field
 * leaves the JSON names unchanged.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One site and category page asked for in a multicategory request.
 */
public class ArticleInfoParam {

    @JsonProperty("siteName")
    private String _siteName;
    @JsonProperty("categoryBreadCrumb")
    private String _categoryBreadCrumb;
    /**
     * Boxed page values: unset ones stay null on the object. Whether a null is written out depends
     * on the mapper's inclusion setting.
     */
    @JsonProperty("pageNo")
    private Integer _pageNo;
    @JsonProperty("pageSize")
    private Integer _pageSize;

    public void setSiteName(String siteName) {
        _siteName = siteName;
    }
    public String getSiteName() {
        return _siteName;
    }

    public void setCategoryBreadCrumb(String categoryBreadCrumb) {
        _categoryBreadCrumb = categoryBreadCrumb;
    }
    public String getCategoryBreadCrumb() {
        return _categoryBreadCrumb;
    }

    public void setPageNo(Integer pageNo) {
        _pageNo = pageNo;
    }
    public Integer getPageNo() {
        return _pageNo;
    }

    public void setPageSize(Integer pageSize) {
        _pageSize = pageSize;
    }
    public Integer getPageSize() {
        return _pageSize;
    }
}
