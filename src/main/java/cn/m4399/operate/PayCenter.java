/*
 * Starts a recharge. recharge links the game's finish listener to PayFinishNotifier, fills the
 * shared Order singleton from the current user and the arguments, opens the coupon input for the
 * amount, and then launches RechargeActivity. The other two methods forward settings and
 * pay_config to RechargeSettings and RechargeConfigLoader.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 充值入口：装好 Order，把流程的结束接到游戏的监听，打开收银台。
 */
public class PayCenter {
    private final Activity activity;

    public PayCenter(Activity activity) {
        this.activity = activity;
    }

    public void setSupportExcess(boolean enabled) {
        RechargeSettings.getInstance().setSupportExcess(enabled);
    }

    public void applyConfig(JSONObject payConfig) {
        RechargeConfigLoader.load(payConfig);
    }

    public void recharge(Context context, int amount, String subject, String server,
                         final OperateCenter.OnRechargeFinishedListener listener) {
        // A static slot, so each recharge replaces the previous listener; only the most recent
        // caller is notified.
        PayFinishNotifier.listener = new PayFinishNotifier.Listener() {
            @Override
            public void onPayFinished(boolean success, int code, String tips) {
                listener.onRechargeFinished(success, code, tips);
            }
        };
        UserInfo user = SdkCore.getInstance().getUserInfo();
        HashMap<String, String> extras = new HashMap<>();
        // The user's state value is sent as the order token.
        extras.put("token", user.getState());
        extras.put("uid", user.getUid());
        extras.put("uname", user.getUsername());
        extras.put("server", server);
        // Mark is uid, a dash and the current milliseconds, for example uid 42 gives "42-"
        // followed by the clock value, which sets orders from the same user apart.
        extras.put("mark", user.getUid() + "-" + System.currentTimeMillis());
        extras.put("je", String.valueOf(amount));
        extras.put("subject", subject);
        // The subject is used both as an order field and as the order's ticket.
        Order.getInstance().loadFrom(extras).setTicket(subject);
        CouponInput.open(String.valueOf(amount));

        // A null context falls back to the activity given to the constructor.
        Context host = context != null ? context : activity;
        Intent intent = new Intent(host, RechargeActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(host instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        host.startActivity(intent);
    }
}
