/*
 * Stand-in for the host content server: write access to the host's key-value settings.
 */
package COM.FutureTense.Properties;

public interface WritableKeyValueStore extends KeyValueStore {

    void setLocalValue(String key, String value);

    void setValue(String key, String value);

    void refresh();
}
