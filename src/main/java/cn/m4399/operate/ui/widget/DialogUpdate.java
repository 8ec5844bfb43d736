/*
 * Shows an upgrade prompt built from the config's UpgradeInfo, which must be set before either
 * show method. showForced stops the dialog from being cancelled by back or an outside touch, hides
 * the left button and makes the right button the only way on, calling rightListener. showNormal
 * passes two buttons to DialogCommon.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.UpgradeConfig;
import cn.m4399.operate.UpgradeInfo;

/**
 * 升级提示：强制升级只有"立即更新"且不可取消，普通升级另有"以后再说"
 */
public class DialogUpdate extends DialogCommon {

    private UpgradeConfig upgradeConfig;

    public DialogUpdate(Context context) {
        super(context);
    }

    public void setUpgradeConfig(UpgradeConfig upgradeConfig) {
        this.upgradeConfig = upgradeConfig;
    }

    public void showForced() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        String now = ResourceUtils.getString("m4399_ope_update_now");
        showWithParams(buildParams(now));
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(now);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rightListener may be unset; then the button does nothing and the forced dialog
                // stays open.
                if (rightListener != null) rightListener.onClick();
            }
        });
        show();
    }

    public void showNormal() {
        showWithParams(buildParams(ResourceUtils.getString("m4399_ope_update_later"),
                ResourceUtils.getString("m4399_ope_update_now")));
        show();
    }

    private DialogParams buildParams(String... buttons) {
        UpgradeInfo info = upgradeConfig.getUpgradeInfo();
        DialogParams params = new DialogParams();
        params.title = String.format(ResourceUtils.getString("m4399_ope_update_title"), info.getVersionName());
        // The template is filled with the upgrade text first, then the size.
        params.message = String.format(ResourceUtils.getString("m4399_ope_update_message"),
                info.getUpgradeMsg(), info.getUpgradeSize());
        params.buttons = buttons;
        return params;
    }
}
