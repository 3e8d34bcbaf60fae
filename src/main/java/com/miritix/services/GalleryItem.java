/*
 * Jackson model with two text properties taken from the url and blurb keys; either stays null when
 * its key is absent.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One item of a multimedia article: the image or video url and its blurb.
 */
public class GalleryItem {

    @JsonProperty("url")
    private String _url;
    @JsonProperty("blurb")
    private String _blurb;

    public void setUrl(String url) {
        _url = url;
    }
    public String getUrl() {
        return _url;
    }

    public void setBlurb(String blurb) {
        _blurb = blurb;
    }
    public String getBlurb() {
        return _blurb;
    }
}
