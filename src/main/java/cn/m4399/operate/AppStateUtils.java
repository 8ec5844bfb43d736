/*
 * Decides whether the game process is in the background from the importance the ActivityManager
 * reports for it.
 */
package cn.m4399.operate;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 游戏进程是否处于后台（按进程重要性判断）
 */
public class AppStateUtils {

    public static boolean isInBackground() {
        Context context = SdkCore.getInstance().getAppContext();
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches only the process named exactly like the package; other processes of the
                // app are ignored.
                if (process.processName.equals(context.getPackageName())) {
                    int importance = process.importance;
                    // Any other importance counts as background, e.g. IMPORTANCE_SERVICE or
                    // IMPORTANCE_CACHED gives true.
                    return importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
                            && importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26
                            && importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
        }
        // No context, no process list, or no process named after the package are all reported as
        // not in the background.
        return false;
    }
}
