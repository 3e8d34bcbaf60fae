/*
 * Generic page wrapper for service answers. JacksonConverter builds the element type from the
 * callback's declared type, so T holds real objects.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One page of entities as the services return it. pageNo and pageSize echo the request; a page
 * shorter than pageSize is the last one.
 */
public class EntityList<T> {

    /**
     * Null, not empty, when the JSON has no entities key; check it before iterating.
     */
    @JsonProperty("entities")
    private ArrayList<T> _entities;
    @JsonProperty("pageNo")
    private Integer _pageNo;
    @JsonProperty("pageSize")
    private Integer _pageSize;
    /**
     * Boxed, so it is null when not sent, and unboxing it then throws NullPointerException.
     */
    @JsonProperty("totalEntities")
    private Integer _totalEntities;

    public void setEntities(ArrayList<T> entities) {
        _entities = entities;
    }
    public ArrayList<T> getEntities() {
        return _entities;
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

    public void setTotalEntities(Integer totalEntities) {
        _totalEntities = totalEntities;
    }
    public Integer getTotalEntities() {
        return _totalEntities;
    }
}
