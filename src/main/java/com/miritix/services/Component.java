/*
 * Jackson model of a component. componentId and content have no setters, so they are filled from
 * JSON through their fields.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A CMS component: a named piece of HTML content, live or in preview.
 */
public class Component {

    @JsonProperty("componentId")
    private String _componentId;
    @JsonProperty("name")
    private String _name;
    @JsonProperty("content")
    private String _content;

    public void setName(String name) {
        _name = name;
    }
    public String getName() {
        return _name;
    }

    public String getContent() {
        return _content;
    }
}
