/* Stand-in for the China Telecom one-key sign-in SDK (a carrier service that can't be had here): the auth page's layout. */
package cn.com.chinatelecom.account.sdk;

public class AuthPageConfig {
    public final int layoutId;

    public AuthPageConfig(int layoutId) {
        this.layoutId = layoutId;
    }
}
