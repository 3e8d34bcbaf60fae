/*
 * Jackson model of an image. caption has no setter, so it is filled through its annotated field.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An image of an article; width and height are its size in pixels.
 */
public class ArticleImage {

    @JsonProperty("url")
    private String _url;
    @JsonProperty("caption")
    private String _caption;
    /**
     * Boxed sizes, so an image sent without them has null width and height. Unboxing either into
     * an int then throws NullPointerException.
     */
    @JsonProperty("width")
    private Integer _width;
    @JsonProperty("height")
    private Integer _height;

    public void setUrl(String url) {
        _url = url;
    }
    public String getUrl() {
        return _url;
    }

    public String getCaption() {
        return _caption;
    }

    public void setWidth(Integer width) {
        _width = width;
    }
    public Integer getWidth() {
        return _width;
    }

    public void setHeight(Integer height) {
        _height = height;
    }
    public Integer getHeight() {
        return _height;
    }
}
