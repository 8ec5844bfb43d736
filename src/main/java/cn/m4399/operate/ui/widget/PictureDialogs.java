/*
 * Shows a two-button AlertDialog with an icon and reports the player's choice through one
 * callback. showDownloadDialog fills in the title and the button texts from string resources and
 * passes everything on to showPictureDialog, which builds and shows the dialog right away.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.operate.ResourceUtils;

/**
 * 带图片的选择对话框（如提示安装游戏盒子）
 */
public class PictureDialogs {

    public interface ChoiceListener {
        void onChoose(boolean positive);
    }

    /**
     * The context must really be an Activity, because it is cast directly. The dialog is
     * cancelable and has no dismiss listener.
     */
    public static void showDownloadDialog(Context context, int res, String msg, ChoiceListener listener) {
        showPictureDialog((Activity) context, ResourceUtils.getString("m4399_ope_pop_title_download_gbox"), true, res,
                msg, ResourceUtils.getString("m4399_ope_to_download"), ResourceUtils.getString("m4399_ope_cancel"),
                listener, null);
    }

    public static void showPictureDialog(Activity activity, String title, boolean cancelable, int drawable, String msg,
            String positive, String negative, final ChoiceListener listener,
            DialogInterface.OnDismissListener dismissListener) {
        // Both buttons share this handler: the positive button reports true and the negative
        // button reports false. Closing the dialog with back or an outside touch calls neither.
        // Once a button is pressed, the listener must not be null.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoose(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setIcon(drawable).setMessage(msg)
                .setCancelable(cancelable).setPositiveButton(positive, click).setNegativeButton(negative, click)
                .setOnDismissListener(dismissListener).create();
        dialog.show();
    }
}
