/*
 * Stand-in for the host content server: the search index configuration of one source (asset type).
 * The fields are described by a string of entries "name,TYPE,tokenized,stored,boost;".
 */
package com.ralbevex.cs.core.search.source;

import java.util.List;
import java.util.Set;

public interface IndexSourceMetadata {

    String getName();

    String getUniqueIDField();

    String getSearchEngineName();

    String getDefaultSearchField();

    List<String> getSortableFields();

    String getFieldDescriptorString();

    Set<String> getFieldNames();

    boolean indexAllFields();

    Set<String> getPropertyNames();

    String getProperty(String name);
}
