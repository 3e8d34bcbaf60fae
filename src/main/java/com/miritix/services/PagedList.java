/*
 * Generic page wrapper like EntityList, but for PascalCase answers. The element type T comes from
 * the callback's declared type.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One page of items from the live-article service. Like its LiveUpdateArticleInfo items, the
 * wire keys are PascalCase.
 */
public class PagedList<T> {

    /**
     * Jackson matches keys case-sensitively by default, so a lower-case "items" would leave this
     * null unless the mapper is set to ignore case.
     */
    @JsonProperty("Items")
    private ArrayList<T> _Items;
    @JsonProperty("PageNumber")
    private Integer _PageNumber;
    @JsonProperty("PageSize")
    private Integer _PageSize;
    @JsonProperty("TotalItems")
    private Integer _TotalItems;

    public void setItems(ArrayList<T> Items) {
        _Items = Items;
    }
    public ArrayList<T> getItems() {
        return _Items;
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
