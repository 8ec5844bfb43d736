/* Stand-in for the HPay SMS carrier-billing SDK (a billing service that can't be had here): it takes the order and answers unpaid. */
package com.arcsoft.hpay100;

import android.app.Activity;
import android.content.Context;

public class HPaySdkAPI {
    public static void setLogDebug(boolean debug) {
    }

    public static void initHPaySdk(Context context, String merId, String appId, String cpName, String channelId, String kfPhone) {
    }

    public static void setUserInfo(String uid, String userName, String extra) {
    }

    public static void startHPaySdk(Activity activity, int codeType, String orderId, String payId, int priceFen,
                                    String payName, HPaySdkCallback callback) {
        callback.payResult(new HPaySdkResult(2, "order " + orderId + " not paid", false));
    }
}
