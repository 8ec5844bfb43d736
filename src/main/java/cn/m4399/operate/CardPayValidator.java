/*
 * Card top-up check: the shared login, channel and amount checks run first, then the card number
 * and password must both be non-empty.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.widget.DurationToast;

/**
 * 充值卡：卡号（Order.extra）与密码（Order.payCode）都要有。
 */
public class CardPayValidator extends DefaultPayValidator {
    @Override
    public boolean pay(FragmentActivity activity, Order order, int payType) {
        // A failed base check has already shown its own toast, so this returns without showing a
        // second one.
        if (!super.pay(activity, order, payType)) {
            return false;
        }
        if (StringUtils.isEmpty(order.getExtra()) || StringUtils.isEmpty(order.getPayCode())) {
            DurationToast.show(activity, ResourceUtils.getString("m4399_rec_card_input_tips"), 2000);
            return false;
        }
        return true;
    }
}
