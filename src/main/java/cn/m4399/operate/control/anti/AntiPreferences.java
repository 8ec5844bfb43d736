/*
 * Keeps per-key integer counters in a private shared-preferences file, opened through the SDK's
 * application context on every call. When that context is null, reads return 0 and writes are
 * skipped.
 */
package cn.m4399.operate.control.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.SdkCore;

final class AntiPreferences {

    static int getCount(String key) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getInt(key, 0) : 0;
    }

    private static SharedPreferences getPrefs() {
        Context context = SdkCore.getInstance().getAppContext();
        return context == null ? null : context.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    /**
     * Read-modify-write: a stored 3 with dirty 2 becomes 5; a missing key counts as 0.
     */
    static void addCount(String key, int dirty) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }

        int origin = prefs.getInt(key, 0);
        prefs.edit().putInt(key, origin + dirty).apply();
    }

    static void setCount(String key, int dirty) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }

        prefs.edit().putInt(key, dirty).apply();
    }

    static void clearAll() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }

        prefs.edit().clear().apply();
    }

}
