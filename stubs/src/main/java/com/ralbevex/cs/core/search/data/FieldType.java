/*
 * Stand-in for the host content server: the value type of a search index field. getName() is the
 * token written into a field descriptor string.
 */
package com.ralbevex.cs.core.search.data;

public enum FieldType {
    TEXT,
    NUMERIC,
    DATETIME;

    public String getName() {
        return name();
    }
}
