/*
 * Shortcuts to the application Context held by SdkCore and to the debug flag in the OperateCenter
 * config.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 应用级上下文与调试开关（即 SdkCore 与 OperateCenterConfig 中的同名值）。
 */
public class AppContext {
    public static Context getContext() {
        return SdkCore.getInstance().getAppContext();
    }

    public static String getPackageName() {
        Context context = getContext();
        // Empty string, not null, when SdkCore has no context yet.
        return context == null ? "" : context.getPackageName();
    }

    public static boolean isDebug() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        // False while no config is set.
        return config != null && config.isDebugEnabled();
    }
}
