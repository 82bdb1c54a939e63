/*
 * Stand-in for the host content server: read access to the host's key-value settings.
 */
package COM.FutureTense.Properties;

public interface KeyValueStore {

    boolean containsKey(String key);

    Object getValue(String key);

    Object getValue(String key, String defaultValue);
}
