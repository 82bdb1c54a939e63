/*
 * Stand-in for the host content server: the file value of a blob attribute.
 */
package com.ralbevex.assetapi.data;

import java.io.InputStream;

public interface BlobObject {

    InputStream getBinaryStream();
}
