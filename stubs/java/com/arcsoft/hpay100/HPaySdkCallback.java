/* Stand-in for the HPay SMS carrier-billing SDK (a billing service that can't be had here): its result callback. */
package com.arcsoft.hpay100;

public interface HPaySdkCallback {
    void payResult(HPaySdkResult result);
}
