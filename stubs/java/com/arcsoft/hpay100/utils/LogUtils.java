/*
 * Stand-in for part of the HPay SDK (a carrier-billing SDK that can't be had here); the project bundles
 * its com.arcsoft.hpay100.net helpers, which call these. Only the members they call.
 */
package com.arcsoft.hpay100.utils;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
