/*
 * Stand-in for the host content server: an index source configuration as a value object. The field
 * names are the first item of each "name,TYPE,tokenized,stored,boost;" entry of the descriptor
 * string. A source with no field descriptors indexes all fields.
 */
package com.ralbevex.search.source;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

public class IndexSourceMetaDataImpl implements IndexSourceMetadata {

    private final String name;
    private final String uniqueIdField;
    private final String searchEngine;
    private final String defaultSearchField;
    private final List<String> sortables;
    private final String fieldDescriptorString;
    private final Map<String, String> props;

    public IndexSourceMetaDataImpl(String name, String uniqueIdField, String searchEngine,
            String defaultSearchField, List<String> sortables, String fieldDescriptorString,
            Map<String, String> props) {
        this.name = name;
        this.uniqueIdField = uniqueIdField;
        this.searchEngine = searchEngine;
        this.defaultSearchField = defaultSearchField;
        this.sortables = sortables;
        this.fieldDescriptorString = fieldDescriptorString == null ? "" : fieldDescriptorString;
        this.props = props;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUniqueIDField() {
        return uniqueIdField;
    }

    @Override
    public String getSearchEngineName() {
        return searchEngine;
    }

    @Override
    public String getDefaultSearchField() {
        return defaultSearchField;
    }

    @Override
    public List<String> getSortableFields() {
        return sortables;
    }

    @Override
    public String getFieldDescriptorString() {
        return fieldDescriptorString;
    }

    @Override
    public Set<String> getFieldNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (String entry : fieldDescriptorString.split(";")) {
            String fieldName = entry.split(",", 2)[0].trim();
            if (!fieldName.isEmpty()) {
                names.add(fieldName);
            }
        }
        return names;
    }

    @Override
    public boolean indexAllFields() {
        return fieldDescriptorString.trim().isEmpty();
    }

    @Override
    public Set<String> getPropertyNames() {
        return props == null ? null : props.keySet();
    }

    @Override
    public String getProperty(String propName) {
        return props == null ? null : props.get(propName);
    }
}
