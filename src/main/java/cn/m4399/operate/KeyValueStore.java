/*
 * Key-value store with typed reads that take a default value, and an Editor for writes whose put
 * and remove methods return the editor for chaining and whose commit reports success as a boolean.
 * OnChangeListener receives the store and the changed key.
 */
package cn.m4399.operate;

import java.util.Map;

public interface KeyValueStore {
    interface OnChangeListener {
        void onChanged(KeyValueStore store, String key);
    }

    Map<String, ?> getAll();

    String getString(String key, String defVal);

    long getLong(String key, long defVal);

    boolean contains();

    Editor edit();

    interface Editor {
        Editor putString(String key, String value);

        Editor putInt(String key, int value);

        Editor putLong(String key, long value);

        Editor putFloat(String key, float value);

        Editor putBoolean(String key, boolean value);

        Editor remove(String key);

        Editor clear();

        boolean commit();
    }
}
