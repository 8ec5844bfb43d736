/*
 * Phone-bill payment check. The parent checks run first. If no phone number is stored yet, a
 * dialog asks for one and pay returns false, so the caller does not place the order now. When the
 * player confirms, the order is paid for the same pay type. The activity must also implement
 * PayNavigator.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.fragment.other.SmsRechargeDialog;

/**
 * 话费充值：先要玩家填手机号（SmsRechargeDialog 存入 PhoneStore），填好即下单。
 */
public class PhonePayValidator extends DefaultPayValidator {
    @Override
    public boolean pay(final FragmentActivity activity, final Order order, final int payType) {
        // A parent rejection stops here, before any phone prompt.
        if (!super.pay(activity, order, payType)) {
            return false;
        }
        if (PhoneStore.getInstance().getPhone() == null) {
            new SmsRechargeDialog(activity, new SmsRechargeDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Pays in the confirm callback instead of returning true, because by then the
                    // caller has already received false.
                    RechargeConfigLoader.createPayer(activity, payType).pay(order, (PayNavigator) activity);
                }
            }).show();
            // False here means the payment is deferred until the dialog's confirm callback, not
            // that it was rejected.
            return false;
        }
        return true;
    }
}
