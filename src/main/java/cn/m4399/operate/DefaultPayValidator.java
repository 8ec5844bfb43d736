/*
 * Pre-order check in a fixed order: login and token, then channel availability, then amount. Only
 * the first failing check's message is toasted, and true means the order may proceed.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.control.accountcenter.AccountCenterState;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.ui.widget.DurationToast;

/**
 * 下单前的检查：登录、渠道可用、金额在渠道额度之内。
 */
public class DefaultPayValidator implements OrderValidator {
    @Override
    public boolean pay(FragmentActivity activity, Order order, int payType) {
        PayChannel channel = RechargeConfigLoader.getPayType(payType);
        String error = null;
        if (!AccountCenterState.isLoggedIn() || StringUtils.isEmpty(order.getToken())) {
            error = ResourceUtils.getString("m4399_ope_error_unlogin");
        } else if (channel == null || !channel.enabled) {
            // A missing channel and a disabled one share the message for code 4000.
            error = PayResult.resolveMessage(4000);
        } else if (!StringUtils.isMoneyAllowed(order.getAmount(), channel.config.allowMoney)
                && !(RechargeSettings.getInstance().isSupportExcess() && channel.isAmountAllowed(order.getAmount()))) {
            // Reached when allowMoney rejects the amount and isAmountAllowed() does not rescue it,
            // either because excess support is off or because it also rejects the amount.
            error = ResourceUtils.getString("m4399_rec_amount_not_allowed");
        }
        if (error != null) {
            DurationToast.show(activity, error, 2000);
        }
        return error == null;
    }
}
