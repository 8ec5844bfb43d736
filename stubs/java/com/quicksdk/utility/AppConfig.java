/*
 * Stand-in for part of QuickSDK, the channel aggregator that loads this adapter as a plug-in (the host
 * program, not served by any registry). Only the members the adapter and DownloadTask call, plus what
 * the host itself sets; it records what it is told so a run can print it.
 */
package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

/** The channel config the host reads from its package; the host fills it here. */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();
    private final Map<String, String> values = new HashMap<String, String>();
    private String productCode = "";

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getConfigValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setConfigValue(String key, String value) {
        values.put(key, value);
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
