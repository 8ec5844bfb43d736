/*
 * Static helpers over Android system services: the active network's state, type and APN hint,
 * telephony identifiers, package lookups and clipboard copy. Failures become null, "", NONE or
 * false instead of exceptions, except in copyToClipboard, which needs a non-null context.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static final String NONE = "NONE";

    private static NetworkInfo activeNetwork(Context context) {
        // A null context or a missing service yields null, which the callers treat as no network.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Alias of isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Other transports use their upper-cased type name, for example "ETHERNET"; a null name
        // becomes "NULL".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : String.valueOf(info.getTypeName()).toUpperCase();
    }

    public static boolean isWapNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        String extra = info == null ? null : info.getExtraInfo();
        // Matches the extra info, such as an APN name, case-insensitively, so "cmwap" counts.
        return extra != null && extra.toLowerCase().contains("wap");
    }

    /**
     * what picks the identifier: 0 for the device id, 1 for the subscriber id, anything else for
     * the line number. A missing permission, a null context or an absent service throws, which
     * becomes "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String telephony(Context context, int what) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String value = what == 0 ? tm.getDeviceId() : what == 1 ? tm.getSubscriberId() : tm.getLine1Number();
            // A null value is also turned into "", so callers never see null.
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return telephony(context, 0);
    }

    public static String getImsi(Context context) {
        return telephony(context, 1);
    }

    public static String getPhoneNumber(Context context) {
        return telephony(context, 2);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Returns null when the lookup throws, including for a null context.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        return context == null ? null : context.getApplicationInfo();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Existence check only: getPackageInfo throws for an unknown package, which maps to
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isQqAvailable(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Replaces the whole primary clip, with the label "text".
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }
}
