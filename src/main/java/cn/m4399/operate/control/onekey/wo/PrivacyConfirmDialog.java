/*
 * Privacy-consent dialog for one-key login; subclasses supply what agreeing or opening either
 * policy does.
 */
package cn.m4399.operate.control.onekey.wo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.m4399.operate.ResourceUtils;

/**
 * Asks the player to agree to the privacy terms before a one-key login.
 */
abstract class PrivacyConfirmDialog extends Dialog implements View.OnClickListener {

    PrivacyConfirmDialog(Activity activity) {
        super(activity);
        setContentView(ResourceUtils.getLayoutId("ct_account_privacy_dialog"));
        // All four views share one listener, and each id must exist in the layout or findViewById
        // gives null.
        for (String id : new String[]{"ct_account_dialog_agree", "ct_account_dialog_cancel",
                "ct_account_dialog_privacy_4399", "ct_account_dialog_privacy_unicom"}) {
            findViewById(ResourceUtils.getViewId(id)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on any click; cancel then calls no hook.
        dismiss();
        if (v.getId() == ResourceUtils.getViewId("ct_account_dialog_agree")) {
            onAgree();
        } else if (v.getId() == ResourceUtils.getViewId("ct_account_dialog_privacy_4399")) {
            onShowPlatformPrivacy();
        } else if (v.getId() == ResourceUtils.getViewId("ct_account_dialog_privacy_unicom")) {
            onShowUnicomPrivacy();
        }
    }

    abstract void onAgree();

    abstract void onShowPlatformPrivacy();

    abstract void onShowUnicomPrivacy();
}
