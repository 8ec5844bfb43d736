/*
 * Phone payment through a web page. It extends NormalPayImpl, checks orders with PhonePayValidator
 * and adds the number held by PhoneStore to the request. On each result it saves that number to
 * the default shared preferences under REGISTERPHONE. It then reports a PayResult, or, when the
 * captured URL holds msg=, starts the SMS timer instead.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.BasePayer;
import cn.m4399.operate.PhoneStore;
import cn.m4399.operate.PhonePayValidator;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PhonePayImpl extends NormalPayImpl {

    public PhonePayImpl(FragmentActivity c, int channelId) {
        super(c, channelId);

        // Assigned after super so it replaces the validator that WebPayImpl sets.
        channel = new PhonePayValidator();
    }

    @Override
    protected RequestParams buildRequestParams(String userId, Order o) {
        RequestParams params = super.buildRequestParams(userId, o);
        params.put("phone", PhoneStore.getInstance().getPhone());
        return params;
    }

    @Override
    protected void handleResult(String result, JSONObject msg) {
        // Starts at 0, not 7001 as in the parent. A non-null msg that is neither a success nor
        // carrying msg= therefore reports 0 with an empty hint.
        int code = 0;
        String hint = "";
        boolean containMsg = StringUtils.contains(result, "msg=");

        if (PhoneStore.getInstance().getPhone() != null) {
            // The number is saved before any branch, whatever the outcome; apply writes it in the
            // background.
            PreferenceManager.getDefaultSharedPreferences(SdkCore.getInstance().getContext())
                    .edit()
                    .putString("REGISTERPHONE",
                            PhoneStore.getInstance().getPhone()).apply();
        }

        if (msg == null) {
            code = 7001;
            hint = getPayResultMessage(7001);
        } else if (msg.optString("stat").equals("success")
                && msg.optString("order_stat").equals("1") && !containMsg) {
            code = 9000;
            hint = getPayResultMessage(9000);
        } else if (containMsg) {
            // Nothing is sent to onPayResult on this path; the flow continues through
            // showSmsTimer.
            showSmsTimer();
            return;
        }

        onPayResult(new PayResult(payType, code, hint, orderId, null));
    }

    public static class PhonePayFactory implements BasePayer.PayerFactory {
        @Override
        public PhonePayImpl create(FragmentActivity c, int channelId) {
            return new PhonePayImpl(c, channelId);
        }
    }
}
