/*
 * Stand-in for the host content server: a plain value holder for a field descriptor.
 */
package com.ralbevex.search.data;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;

public class FieldDescriptorImpl implements FieldDescriptor {

    private final FieldType type;
    private final boolean tokenized;
    private final boolean storedInIndex;
    private final int boost;

    public FieldDescriptorImpl(FieldType type, boolean tokenized, boolean storedInIndex, int boost) {
        this.type = type;
        this.tokenized = tokenized;
        this.storedInIndex = storedInIndex;
        this.boost = boost;
    }

    @Override
    public FieldType getType() {
        return type;
    }

    @Override
    public boolean isTokenized() {
        return tokenized;
    }

    @Override
    public boolean isStoredInIndex() {
        return storedInIndex;
    }

    @Override
    public int getBoost() {
        return boost;
    }
}
