/*
 * Holds one element catalog record as four String properties, the element name, description, url
 * and resdetails1, each with a plain getter and setter. The object is mutable and unsynchronized,
 * with no validation, conversion or defaults.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.dto;

public class ElementCatalog {

    private String elementName;
    private String description;
    private String url;
    private String resDetails1;

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResDetails1() {
        return resDetails1;
    }

    public void setResDetails1(String resDetails1) {
        this.resDetails1 = resDetails1;
    }
}
