/*
 * Stand-in for the host content server: a blob attribute value holding a file's bytes in memory.
 * toString ends with the file name ("folder/name", or just the name when there is no folder).
 */
package com.ralbevex.assetapi.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BlobObjectImpl implements BlobObject {

    private final String fileName;
    private final String folder;
    private final byte[] data;

    public BlobObjectImpl(String fileName, String folder, byte[] data) {
        this.fileName = fileName;
        this.folder = folder;
        this.data = data;
    }

    @Override
    public InputStream getBinaryStream() {
        return data == null ? null : new ByteArrayInputStream(data);
    }

    @Override
    public String toString() {
        return folder == null ? fileName : folder + "/" + fileName;
    }
}
