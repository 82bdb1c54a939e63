/*
 * Stand-in for the host content server: the key-value stores. All three are views of the one settings
 * map of the started stand-in (standin.Host), so a write is seen by every later read.
 */
package COM.FutureTense.Properties;

import standin.Host;

public class KeyValueStoreProvider {

    private static final WritableKeyValueStore STORE = new SettingsStore();

    public static KeyValueStore getStore() {
        return STORE;
    }

    public static WritableKeyValueStore getWritableStore() {
        return STORE;
    }

    public static WritableKeyValueStore getWritableInMemoryStore() {
        return STORE;
    }

    private static class SettingsStore implements WritableKeyValueStore {

        @Override
        public boolean containsKey(String key) {
            return Host.setting(key) != null;
        }

        @Override
        public Object getValue(String key) {
            return Host.setting(key);
        }

        @Override
        public Object getValue(String key, String defaultValue) {
            String value = Host.setting(key);
            return value == null ? defaultValue : value;
        }

        @Override
        public void setLocalValue(String key, String value) {
            Host.setSetting(key, value);
        }

        @Override
        public void setValue(String key, String value) {
            Host.setSetting(key, value);
        }

        /** Nothing to reload: the map is the store. */
        @Override
        public void refresh() {
        }
    }
}
