/*
 * Stand-in for the host content server: a value holder for blob bytes.
 */
package COM.FutureTense.Interfaces;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FTVAL {

    private final byte[] blob;

    public FTVAL(byte[] blob) {
        this.blob = blob;
    }

    public byte[] getBlob() {
        return blob;
    }

    public InputStream getStream() {
        return new ByteArrayInputStream(blob);
    }
}
