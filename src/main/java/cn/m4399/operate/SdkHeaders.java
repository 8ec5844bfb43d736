/*
 * Builds a fixed set of pass-through headers: the app's package name, a device code, two constant
 * identifiers and the appchannel value from the data source, which is empty when absent.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建透传 header
 */
public final class SdkHeaders {

    public static synchronized Map<String, String> buildHeaders(Context context, Map<String, String> dataSource) {
        String appchannel = StringUtils.getOrDefault(dataSource, "appchannel", "");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("AA1", context.getPackageName());
        // Called for its effect before getDeviceCode; the returned instance is not used.
        DeviceIdentity.getInstance(context);
        headers.put("AA2", DeviceIdentity.getDeviceCode(context));
        headers.put("AA3", "APPSecuritySDK-ALIPAY");
        headers.put("AA4", "3.2.2-20180331");
        headers.put("AA6", appchannel);
        return headers;
    }
}
