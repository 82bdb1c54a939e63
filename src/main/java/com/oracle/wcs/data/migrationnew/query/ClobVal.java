/*
 * Holds a text value together with its split into pieces of at most 2000 characters, so generated
 * SQL can write the first piece and then append the rest.
 */
package com.oracle.wcs.data.migrationnew.query;

import java.util.ArrayList;
import java.util.List;

public class ClobVal {
    private static final int CHUNK_SIZE = 2000;

    private List<String> chunks = new ArrayList<>();
    private String fullTextVal;

    public ClobVal(String val) {
        this.fullTextVal = val;
        // The value must be non-null because its length is read here. For example, 4500 characters
        // give pieces [0,2000), [2000,4000) and [4000,4500), which is three chunks.
        for (int pos = 0; pos < val.length(); pos += CHUNK_SIZE) {
            this.chunks.add(val.substring(pos, Math.min(val.length(), pos + CHUNK_SIZE)));
        }
        // an empty value still needs a first chunk for the initial insert/update
        if (this.chunks.isEmpty()) {
            this.chunks.add(val);
        }
    }

    public String getChunkAt(int index) {
        return chunks.get(index);
    }

    public int noOfChunks() {
        return chunks.size();
    }

    public String getFullTextVal() {
        return fullTextVal;
    }
}
