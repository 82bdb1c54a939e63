/*
 * Stand-in for the host content server: the configuration of one search index as sent to and read
 * from the search service. A JSON bean: "name", "uniqueIdField", "searchEngine",
 * "defaultSearchField", "indexAllFields", "sortableFields", "statusObjects"; both lists start empty
 * and are filled in place.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

public class IndexConfigBean {

    private String name;
    private String uniqueIdField;
    private String searchEngine;
    private String defaultSearchField;
    private boolean indexAllFields;
    private final List<String> sortableFields = new ArrayList<String>();
    private final List<IndexStatus> statusObjects = new ArrayList<IndexStatus>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueIdField() {
        return uniqueIdField;
    }

    public void setUniqueIdField(String uniqueIdField) {
        this.uniqueIdField = uniqueIdField;
    }

    public String getSearchEngine() {
        return searchEngine;
    }

    public void setSearchEngine(String searchEngine) {
        this.searchEngine = searchEngine;
    }

    public String getDefaultSearchField() {
        return defaultSearchField;
    }

    public void setDefaultSearchField(String defaultSearchField) {
        this.defaultSearchField = defaultSearchField;
    }

    public boolean isIndexAllFields() {
        return indexAllFields;
    }

    public void setIndexAllFields(boolean indexAllFields) {
        this.indexAllFields = indexAllFields;
    }

    public List<String> getSortableFields() {
        return sortableFields;
    }

    public List<IndexStatus> getStatusObjects() {
        return statusObjects;
    }
}
