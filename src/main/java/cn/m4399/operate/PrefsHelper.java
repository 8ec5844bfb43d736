/*
 * Reads and writes SharedPreferences in two ways. An instance is bound to one file and one group,
 * and every key it touches is prefixed with the group name and a dot. The static methods use plain
 * keys: read and write take a file name, and the others use the fixed file "m4399_ope_sdk". Every
 * write is committed with an asynchronous apply.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 一个 SharedPreferences 文件里的一组键（键名以组名开头）；静态方法直接读写一个文件（默认 m4399_ope_sdk）里的键。
 */
public class PrefsHelper {
    private final SharedPreferences prefs;
    private final String group;

    public PrefsHelper(Context context, String file, String group) {
        this.prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // The dot is added here, so group "login" with key "uid" is stored as "login.uid".
        this.group = group + ".";
    }

    public String getString(String key) {
        // A missing key reads as "" instead of null.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs.getString(group + key, def);
    }

    public void putString(String key, String value) {
        // apply returns at once and writes to disk in the background, but later reads in the same
        // process already see the new value.
        prefs.edit().putString(group + key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(group + key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(group + key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(group + key).apply();
    }

    public static String read(Context context, String file, String key, String def) {
        // No group prefix here, so these keys do not share a namespace with instance keys.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void write(Context context, String file, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // All entries go into a single editor, so one apply commits the whole map together.
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    public static String getString(Context context, String key, String def) {
        return read(context, "m4399_ope_sdk", key, def);
    }

    public static void putString(Context context, String key, String value) {
        // Wraps the single pair in a one-entry map so that it goes through write.
        write(context, "m4399_ope_sdk", java.util.Collections.singletonMap(key, value));
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences("m4399_ope_sdk", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
