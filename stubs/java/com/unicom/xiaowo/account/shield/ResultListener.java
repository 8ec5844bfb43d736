/* Stand-in for the China Unicom one-key sign-in SDK (a carrier service that can't be had here): its result callback. */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String result);
}
