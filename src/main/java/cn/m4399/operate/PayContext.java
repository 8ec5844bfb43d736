/*
 * Gives the pay module read-only access to the device and user data held by SdkCore. Nothing is
 * cached, so each call reads the current values.
 */
package cn.m4399.operate;

/**
 * 支付模块看到的游戏与用户数据（取自 SdkCore）。
 */
public class PayContext {
    private static final PayContext instance = new PayContext();

    public static PayContext getInstance() {
        return instance;
    }

    public String getGameData() {
        // Returns SdkCore's device string.
        return SdkCore.getInstance().getDevice();
    }

    public static String getUserName() {
        return SdkCore.getInstance().getUserInfo().getUsername();
    }

    public static String getPhone() {
        return SdkCore.getInstance().getUserInfo().getPhone();
    }

    public static DeviceInfo getDeviceInfo() {
        return SdkCore.getInstance().getDeviceInfo();
    }
}
