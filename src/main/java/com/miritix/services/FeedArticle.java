/*
 * Adds a single category string, read from the JSON key "category", to every field that Article
 * already maps.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FeedArticle extends Article {

    @JsonProperty("category")
    private String _category;

    public void setCategory(String category) {
        _category = category;
    }
    public String getCategory() {
        return _category;
    }
}
