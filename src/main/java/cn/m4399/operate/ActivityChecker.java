/*
 * Static checks run before SDK pages are shown: whether an activity can still be used, and whether
 * the config plus the game, device and user info are loaded.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * 检查页面及配置是否有效，配置缺失时关闭页面。
 */
public class ActivityChecker {
    private static boolean silentMode;

    public static boolean isSilentMode() {
        return silentMode;
    }

    /**
     * Returns true when the page cannot be used: the activity is gone, or the config is missing,
     * in which case a toast is shown and the activity is closed.
     */
    public static boolean checkActivityValid(Activity activity) {
        if (activity == null || activity.getApplicationContext() == null || activity.isFinishing()) {
            Logger.error("页面已过期~");
            return true;
        }

        if (OperateCenter.getInstance().getConfig() == null) {
            ToastUtils.show(activity, "页面已过期");
            activity.finish();
            return true;
        }

        return false;
    }

    /** The activity's window is on screen, so the windows put over it can stay. */
    public static boolean isAttached(Activity activity) {
        return activity.getWindow().getDecorView().isAttachedToWindow();
    }

    /**
     * True if any one of the four objects is null.
     */
    public static boolean isConfigMissing() {
        return OperateCenter.getInstance().getConfig() == null
                || SdkCore.getInstance().getGameInfo() == null
                || SdkCore.getInstance().getDeviceInfo() == null
                || SdkCore.getInstance().getUserInfo() == null;
    }
}
