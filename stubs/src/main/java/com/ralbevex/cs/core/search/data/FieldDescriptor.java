/*
 * Stand-in for the host content server: how one field of an index source is indexed.
 */
package com.ralbevex.cs.core.search.data;

public interface FieldDescriptor {

    FieldType getType();

    boolean isTokenized();

    boolean isStoredInIndex();

    int getBoost();
}
