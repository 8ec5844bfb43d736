/*
 * Asks on the SDK's current activity whether to share a screenshot, unless there is no activity,
 * it is finishing, or ShareDialog is already showing. Each dialog shown increments a per-account
 * count in private preferences, keyed by the account key. getWarnCount reads that count back,
 * giving 0 for a key never seen. Choosing share opens ShareDialog on the same activity; cancel
 * only closes the dialog.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.screenshot.ShareDialog;

/**
 * 检测到系统截屏后，询问是否分享截图
 */
public class DialogShareWarn {
    private static final String PREFS = "m4399_share_warn";

    public static int getWarnCount(String key) {
        return SdkCore.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void show() {
        final Activity activity = SdkCore.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing() || ShareDialog.showing) {
            return;
        }
        String key = SdkCore.getInstance().getAccountInfo().getKey();
        SdkCore.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(key, getWarnCount(key) + 1).apply();
        new AlertDialog.Builder(activity).setMessage(ResourceUtils.getString("m4399_ope_share_warn_msg"))
                .setPositiveButton(ResourceUtils.getString("m4399_ope_share_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareDialog.show(activity, false);
                    }
                }).setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), null).show();
    }
}
