/*
 * Starts anti-addiction watching and shows the floating ball on login; on logout clears the VIP
 * flag and tears both down.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.SdkCore;

/**
 * 登录状态的钩子（SdkCore.getUserCenter()/getLoginController()）：登录、开始退出、退出、用户信息更新时
 * 通知依赖登录状态的模块。
 */
public class LoginController {

    public void onLogin() {
        // Watching starts before the ball is shown on the current activity.
        SdkCore.getInstance().getAntiController().startWatch();
        SdkCore.getInstance().getFloatingBall().show(SdkCore.getInstance().getCurrentActivity());
    }

    public void onLogoutStart() {
    }

    public void onLogout() {
        SdkCore.getInstance().setVipFlag(false);
        SdkCore.getInstance().getAntiController().destroy();
        SdkCore.getInstance().getFloatingBall().destroy();
    }

    public void onUserInfoUpdated() {
    }
}
