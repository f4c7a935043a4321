/*
 * Process-wide singleton map from string keys to arbitrary objects. put replaces any earlier value
 * for a key. get returns null for an absent key, which looks the same as a stored null.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStore {
    private static KeyValueStore instance = new KeyValueStore();

    private final Map<String, Object> store = new HashMap<>();

    private KeyValueStore() {}

    public static KeyValueStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        store.put(key, value);
    }

    public Object get(String key) {
        return store.get(key);
    }
}
