/*
 * Confirmation step for an under-age player during real-name authentication. It gives its parent
 * dialog two button handlers. The first handler closes this dialog and reopens
 * NameAuthenticationDialog with the name and ID number already typed, so the player can edit them.
 * The second handler submits the name and ID number through IdBinder. On success it closes the
 * dialog and reports the user's ID card state; on failure it shows the server message as a toast
 * and leaves the dialog open.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.operate.AuthDialogConfig;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.IdBinder;

/**
 * 实名认证中未成年确认弹窗（AntiAuthUnderAgeDialog）：返回则带已填内容重开实名弹窗，确认则提交实名。
 */
public class UnderAgeDialog extends AntiAuthUnderAgeDialog {

    public UnderAgeDialog(final Context context, final boolean cancelTipEnabled, final IdBinder binder,
            final OperateCenter.NameAuthSuccessListener listener, final String realName, final String idCard,
            final AuthDialogConfig config, PopupConfig info) {
        super(context, info, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Every original argument is passed back, so the reopened form keeps the
                // cancel-tip setting, the listener and the dialog config, as well as the typed
                // values.
                new NameAuthenticationDialog(context, cancelTipEnabled, listener, realName, idCard, config).show();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The dialog itself is passed to the binder. The result callback then decides
                // whether to close it.
                binder.bindId((Dialog) dialog, realName, idCard, new IdBinder.BindCallback() {
                    @Override
                    public void onResult(boolean ok, String msg) {
                        if (ok) {
                            dialog.dismiss();
                            // The state is read again from the stored user info after binding
                            // succeeds, so the listener gets the updated ID card state.
                            listener.onAuthSuccess(SdkCore.getInstance().getUserInfo().toUser().getIdCardState());
                        } else {
                            // On failure the dialog stays open so the player can retry or go back.
                            ToastUtils.show(context, msg);
                        }
                    }
                });
            }
        });
    }
}
