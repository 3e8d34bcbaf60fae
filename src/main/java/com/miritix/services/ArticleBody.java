/*
 * Wraps one JSON key, body, which holds HTML text; Jackson reads and writes it through the
 * annotated field.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Just the HTML body of an article, as the body route returns it.
 */
public class ArticleBody {

    @JsonProperty("body")
    private String _body;

    public void setBody(String body) {
        _body = body;
    }
    public String getBody() {
        return _body;
    }
}
