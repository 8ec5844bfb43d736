/*
 * After login, shows a dialog with the user's service_qq contact. The right button opens a chat
 * through QqChatOpener. The left button asks QqChatOpener to close the alert and ignores its
 * result.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ui.widget.DialogCommon;

/**
 * VIP 账号登录后（SdkCore.getVipHandler()）：提示其专属客服 QQ，可联系客服或不再提示。
 */
public class VipHandler {

    public void handle() {
        final Activity activity = SdkCore.getInstance().getCurrentActivity();
        UserInfo user = SdkCore.getInstance().getUserInfo();
        // Nothing is shown without a live activity, when alert_closed is 1, or when no service_qq
        // contact is stored.
        if (activity == null || activity.isFinishing() || user.isAlertClosed() || TextUtils.isEmpty(user.getServiceQq())) {
            return;
        }
        final DialogCommon dialog = new DialogCommon(activity);
        DialogCommon.DialogParams params = new DialogCommon.DialogParams();
        params.title = ResourceUtils.getString("m4399_ope_vip_title");
        // The service_qq value fills the placeholder in the message resource.
        params.message = String.format(ResourceUtils.getString("m4399_ope_vip_message"), user.getServiceQq());
        // The first entry is the close-alert button and the second the contact button, matching
        // the left and right listeners below.
        params.buttons = new String[]{ResourceUtils.getString("m4399_ope_vip_close_alert"),
                ResourceUtils.getString("m4399_ope_vip_contact")};
        dialog.showWithListeners(params, new DialogCommon.OnRightClickListener() {
            @Override
            public void onClick() {
                // Every button dismisses the dialog first, before its action runs.
                dialog.dismiss();
                new QqChatOpener().openQq(activity);
            }
        }, new DialogCommon.OnLeftClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // The result callback is empty, so success or failure of closing the alert is not
                // reported.
                new QqChatOpener().closeAlert(new QqChatOpener.ResultCallback() {
                    @Override
                    public void onResult(boolean result, String msg) {
                    }
                });
            }
        });
        dialog.show();
    }
}
