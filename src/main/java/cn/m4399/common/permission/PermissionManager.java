/*
 * Checks runtime permissions and, when any is missing, hands the request to AuthActivity. request
 * calls onGranted at once if every permission is already held. Otherwise it parks the callback and
 * rationale in static fields and launches the activity with the permission names as the
 * "permissions" extra.
 */
package cn.m4399.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 运行时权限：已授权直接回调，否则由 AuthActivity 申请
 */
public class PermissionManager {
    /**
     * Static, so a second request made before the first is resolved replaces the earlier callback
     * and rationale.
     */
    static PermissionCallback pending;
    static String rationale;

    public boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public void request(Context context, PermissionCallback callback, String rationale, String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            // &= calls hasPermission for every entry without short-circuiting; an empty list
            // counts as granted.
            granted &= hasPermission(context, p);
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        pending = callback;
        PermissionManager.rationale = rationale;
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra("permissions", permissions);
        // Needed because the context may be the application context, which cannot start an
        // activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
