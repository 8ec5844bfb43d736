/*
 * Reads the IMEI, IMSI and Wi-Fi MAC once into a lazily built singleton, and adds static helpers
 * for a short device code, the locale and the network type. IMEI and IMSI are kept as 15-character
 * strings, fifteen zeros when unavailable, and the MAC falls back to all zeros.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 读取设备的相关数据
 */
public final class DeviceIdentity {

    private static DeviceIdentity instance;
    public String macAddress;

    private String imei;
    private String imsi;

    private DeviceIdentity(Context context) {
        // Any exception, such as a SecurityException, stops the reads at that point and leaves
        // later fields unset; the finally block still gives macAddress its zero default.
        try {
            final TelephonyManager phoneManager = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            setImei(phoneManager.getDeviceId());
            // 获取前15位
            String subscriberId = phoneManager.getSubscriberId();
            // Pads with zeros, then cuts to 15 characters, e.g. "12345" becomes "123450000000000".
            // A null value stays null, and getImsi() later supplies zeros.
            subscriberId = subscriberId == null ? subscriberId : (subscriberId + "000000000000000").substring(0, 15);
            imsi = subscriberId;

            final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "00:00:00:00:00:00";
            }
        }
    }

    public static DeviceIdentity getInstance(Context context) {
        // Built on the first call only; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new DeviceIdentity(context);
        }
        return instance;
    }

    // 设备码：取 "imei|imsi" 的前 8 位
    public static String getDeviceCode(Context context) {
        // E.g. IMEI "350120000000000" gives "35012000". A missing IMSI is filled with fifteen
        // zeros before the cut.
        final DeviceIdentity info = getInstance(context);
        String deviceCode = info.getImei() + "|";
        String imsi = info.getImsi();
        deviceCode = TextUtils.isEmpty(imsi) ? deviceCode + "000000000000000" : deviceCode + imsi;
        return deviceCode.substring(0, 8);
    }

    /**
     * 获取设备当前的语言
     */
    public static String getLocale(Context context) {
        String locale;
        try {
            // A null context, or any failure while reading the configuration, gives an empty
            // string.
            locale = context == null ? "" : context.getResources()
                    .getConfiguration().locale.toString();
        } catch (Throwable e) {
            locale = "";
        }
        return locale;
    }

    public final String getImei() {
        // Stores fifteen zeros when the value is empty or null, so later calls return the same
        // string.
        if (TextUtils.isEmpty(imei)) {
            imei = "000000000000000";
        }

        return imei;
    }

    public final String getImsi() {
        if (TextUtils.isEmpty(imsi)) {
            imsi = "000000000000000";
        }

        return imsi;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkType current = NetworkType.NONE;

        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A mobile connection maps its subtype through NetworkType.fromSubtype, and Wi-Fi
            // becomes WIFI. No active network, any other type, or an exception gives NONE.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                current = NetworkType.fromSubtype(info.getSubtype());

            } else if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                current = NetworkType.WIFI;
            }
        } catch (Exception e) {
            current = NetworkType.NONE;
        }

        return current;
    }

    private void setImei(String rawImei) {
        // Each non-digit byte becomes '0', then the result is padded and cut to 15 characters,
        // e.g. "35-12AB" gives "350120000000000". A null value is kept, and getImei() later
        // replaces it.
        if (rawImei != null) {
            byte[] imeiBytes = rawImei.getBytes();
            for (int i = 0; i < imeiBytes.length; ++i) {
                if (imeiBytes[i] < '0' || imeiBytes[i] > '9') {
                    imeiBytes[i] = '0';
                }
            }

            rawImei = new String(imeiBytes);
            rawImei = (rawImei + "000000000000000").substring(0, 15);
        }

        imei = rawImei;
    }
}
