/* Stand-in for the China Telecom one-key sign-in SDK (a carrier service that can't be had here): its result callback. */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String data);
}
