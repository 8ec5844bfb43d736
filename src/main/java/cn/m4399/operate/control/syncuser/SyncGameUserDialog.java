/*
 * Builds a three-button dialog titled with the user's username and showing the flow's message. The
 * positive button runs the caller's confirm listener, the neutral button starts SyncUserFlow.sync
 * for the same user and callback, and the negative button only closes the dialog. The dialog is
 * created once in the constructor, so show can be called again on the same instance.
 */
package cn.m4399.operate.control.syncuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.m4399.operate.ResourceUtils;

import org.json.JSONObject;

/**
 * 切换到的盒子账号尚未关联本游戏：直接使用该账号，或先同步再使用
 */
public class SyncGameUserDialog {
    private final AlertDialog dialog;

    public SyncGameUserDialog(final Activity activity, final JSONObject user, final SyncUserFlow flow,
            DialogInterface.OnClickListener confirmListener, final SyncUserFlow.SyncUserCallback callback) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(user.optString("username"))
                .setMessage(flow.message)
                .setPositiveButton(ResourceUtils.getString("m4399_ope_sync_user_confirm"), confirmListener)
                .setNeutralButton(ResourceUtils.getString("m4399_ope_sync_user_sync"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        flow.sync(activity, user, callback);
                    }
                })
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
