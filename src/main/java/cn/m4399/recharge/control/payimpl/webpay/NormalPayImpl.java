/*
 * Plain web payment that uses WebPayImpl's default request and validator. It opens the order page
 * in a NormalPayWebDialog and turns the JSON fetched from a captured result URL into a PayResult.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.BasePayer;
import cn.m4399.operate.StringUtils;
import cn.m4399.recharge.model.PayResult;

import org.json.JSONObject;

public class NormalPayImpl extends WebPayImpl {

    public NormalPayImpl(FragmentActivity c, int channelId) {
        super(c, channelId);
    }

    @Override
    public void showPayPage(int id, String url) {
        // false goes in as the card_type argument; id names the dialog's load-error report event.
        NormalPayWebDialog dialog =
                NormalPayWebDialog.newInstance(false, url, id);
        dialog.setListener(callback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    protected void handleResult(String result, JSONObject msg) {
        int code = 7001;
        String hint = "";
        boolean containMsg = StringUtils.contains(result, "msg=");

        // A null msg gives 7001 with the default text. stat success plus order_stat 1 and no msg=
        // in the URL gives 9000. msg= keeps 7001 with the JSON msg, or the default when it is
        // absent or null. Anything else gives 0 with an empty hint.
        if (msg == null) {
            hint = getPayResultMessage(7001);
        } else if (msg.optString("stat").equals("success")
                && msg.optString("order_stat").equals("1") && !containMsg) {
            code = 9000;
            hint = getPayResultMessage(9000);
        } else if (containMsg) {
            hint =
                    (!msg.has("msg") || msg.isNull("msg")) ? getPayResultMessage(7001)
                            : msg.optString("msg");
        } else {
            code = 0;
        }

        onPayResult(new PayResult(payType, code, hint, orderId, null));
    }

    public static class NormalPayFactory implements BasePayer.PayerFactory {
        @Override
        public BasePayer create(FragmentActivity c, int channelId) {
            return new NormalPayImpl(c, channelId);
        }
    }

}
