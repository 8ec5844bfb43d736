/*
 * Eager singleton with no state of its own; isValid just reports AccountCenterState.isLoggedIn().
 */
package cn.m4399.operate;

import cn.m4399.operate.control.accountcenter.AccountCenterState;

/**
 * 当前登录是否有效。
 */
public class LoginArgs {
    private static final LoginArgs instance = new LoginArgs();

    public static LoginArgs getInstance() {
        return instance;
    }

    public boolean isValid() {
        return AccountCenterState.isLoggedIn();
    }
}
