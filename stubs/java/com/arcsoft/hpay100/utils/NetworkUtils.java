/*
 * Stand-in for part of the HPay SDK (a carrier-billing SDK that can't be had here); the project bundles
 * its com.arcsoft.hpay100.net helpers, which call these. Only the members they call.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isWapNetwork(Context context) {
        NetworkInfo info = active(context);
        String extra = info == null ? null : info.getExtraInfo();
        return extra != null && extra.toLowerCase().contains("wap");
    }
}
