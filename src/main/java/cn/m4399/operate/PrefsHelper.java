package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个 SharedPreferences 文件里的一组键（键名以组名开头）。
 */
public class PrefsHelper {
    private final SharedPreferences prefs;
    private final String group;

    public PrefsHelper(Context context, String file, String group) {
        this.prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        this.group = group + ".";
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs.getString(group + key, def);
    }

    public void putString(String key, String value) {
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
}
