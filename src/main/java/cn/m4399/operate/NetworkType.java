/*
 * Sorts a TelephonyManager network subtype into a mobile generation; fromSubtype returns only the
 * mobile values, never NONE or WIFI.
 */
package cn.m4399.operate;

import android.telephony.TelephonyManager;

/** 网络类型（移动网络按制式分代）。 */
public enum NetworkType {
    NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, MOBILE;

    public static NetworkType fromSubtype(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return MOBILE_4G;
            // The constant is a compile-time int inlined into this class, so the switch also runs
            // on older platforms.
            case TelephonyManager.NETWORK_TYPE_NR:
                return MOBILE_5G;
            // Unknown subtypes, including NETWORK_TYPE_UNKNOWN and any newer ones, fall back to
            // plain MOBILE.
            default:
                return MOBILE;
        }
    }
}
