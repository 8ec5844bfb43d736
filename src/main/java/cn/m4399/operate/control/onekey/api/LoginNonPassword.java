package cn.m4399.operate.control.onekey.api;

import android.app.Activity;

import cn.m4399.operate.OneKeyLoginManager;

/**
 * 联合体一键登录。
 */
public class LoginNonPassword {

    /**
     * 初始化一键登录
     */
    public static void init(final Options options,
                            final Client client,
                            final OnResultListener listener) {
        OneKeyLoginManager.getInstance().init(options, client, listener);
    }

    /**
     * 请在需要使用联合体一键登录接口之前判断
     *
     * @return 是否 已初始化
     */
    public static boolean isInited() {
        return OneKeyLoginManager.getInstance().isInited();
    }

    /**
     * 检查是否支持一键登录，结果通过 listener 回调
     */
    public static void canSupport(OnResultListener listener) {
        OneKeyLoginManager.getInstance().canSupport(listener);
    }

    /**
     * 预登录状态
     */
    public static PreLoginStatus getPreLoginStatus() {
        return OneKeyLoginManager.getInstance().getPreLoginStatus();
    }

    /**
     * 登录
     *
     * @param context Activity
     * @param callback 登录结果通知
     * @param negotiation 多账号协商
     */
    public static void login(final Activity context, OnLoginFinishedListener callback,
                             AccountNegotiation negotiation) {
        OneKeyLoginManager.getInstance().login(context, callback, negotiation, new LoginUiModel());
    }

    /**
     * 自定义界面登录
     *
     * @param context Activity
     * @param callback 登录结果通知
     * @param negotiation 多账号协商
     * @param uiModel 界面自定义模型
     */
    public static void login(final Activity context, OnLoginFinishedListener callback,
                             AccountNegotiation negotiation,
                             LoginUiModel uiModel) {
        OneKeyLoginManager.getInstance().login(context, callback, negotiation, uiModel);
    }

    /**
     * SDK 版本
     */
    public static String getVersion() {
        return OneKeyLoginManager.getVersion();
    }
}
