/*
 * Liveness checks for a Context or Activity before UI work; isAvailable and isValid run the same
 * check as isActivityAlive.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class ActivityUtils {
    public static boolean isAlive(Context context) {
        // A non-Activity context, such as the application context, counts as alive whenever it is
        // non-null.
        if (!(context instanceof Activity)) {
            return context != null;
        }
        Activity activity = (Activity) context;
        // isDestroyed exists only from API 17, so older systems rely on isFinishing alone.
        return !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && isAlive(activity);
    }

    public static boolean isAvailable(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean canShowWindow(Activity activity) {
        // A non-null window token means the decor view is attached to a window, so a dialog or
        // popup can be added to it.
        return isActivityAlive(activity) && activity.getWindow() != null
                && activity.getWindow().getDecorView().getWindowToken() != null;
    }
}
