/*
 * Stand-in for the host content server: an ordered argument list (catalog commands, filter
 * arguments). Values are strings, null included; setVal keeps any object, setValBLOBFile a file's bytes.
 */
package COM.FutureTense.Interfaces;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class FTValList extends LinkedHashMap<Object, Object> {

    public FTValList() {
        super();
    }

    public FTValList(int initialSize) {
        super(initialSize);
    }

    public Enumeration keys() {
        return Collections.enumeration(keySet());
    }

    /** The value as text, or null when the key is absent or its value is null. */
    public String getValString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public void setValString(String key, String value) {
        put(key, value);
    }

    public void setVal(String key, int typeCode, Object value) {
        put(key, value);
    }

    /** Reads the file into a blob entry; false (and no entry) when it cannot be read. */
    public boolean setValBLOBFile(String key, String filePath) {
        try {
            put(key, new FTVAL(Files.readAllBytes(Paths.get(filePath))));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public FTVAL getVal(String key) {
        Object value = get(key);
        return value instanceof FTVAL ? (FTVAL) value : null;
    }
}
