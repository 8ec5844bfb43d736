/* Stand-in for the China Telecom one-key sign-in SDK (a carrier service that can't be had here): the privacy dialog's layout. */
package cn.com.chinatelecom.account.sdk;

public class AuthViewConfig {
    public final int dialogLayoutId;

    public AuthViewConfig(int dialogLayoutId) {
        this.dialogLayoutId = dialogLayoutId;
    }
}
