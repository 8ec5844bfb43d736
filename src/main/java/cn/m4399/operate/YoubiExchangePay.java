/*
 * Pays by exchanging U coins. payByChannel adds a balance check to the base checks, and reads the
 * balance from the static exchangeTag string. needsCoupon posts an exchange request and turns the
 * response into a PayResult: 9000 when order_stat is "1" and stat is "success", 7002 otherwise,
 * and 7003 for a null response. Failed requests report the error, then end with REPEAT_MARK on
 * code 4002 or show the server message.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.DurationToast;

import org.json.JSONObject;

/**
 * 使用 U 币兑换
 */
public class YoubiExchangePay extends BasePayer {
    /**
     * Shared by all instances and holds the latest balance as text once set; hasEnoughYoubi passes
     * 0.0 as the fallback for text that is not a number.
     */
    protected static String exchangeTag = "UninquiryYoubi";

    /**
     * @param activity 所属的Activity
     * @param type     支付类型
     */
    public YoubiExchangePay(FragmentActivity activity, int type) {
        super(activity, type);
        channel = new DefaultPayValidator();
    }

    private boolean hasEnoughYoubi(String amount) {
        // 拿到最新的 U 币数量
        double youbi = StringUtils.parseDouble(YoubiExchangePay.getExchangeTag(), 0.0);
        if (StringUtils.parseDouble(amount, 0.0) > youbi) {
            DurationToast.show(activity, ResourceUtils.getString("m4399_rec_youbi_not_sufficient"), 2000);
            return false;
        }
        return true;
    }

    public static void setExchangeTag(String exchangeTag) {
        YoubiExchangePay.exchangeTag = exchangeTag;
    }

    /**
     * 恢复默认值{@code UninquiryYoubi}
     */
    public static void resetExchangeTag() {
        YoubiExchangePay.exchangeTag = "UninquiryYoubi";
    }

    public static String getExchangeTag() {
        return exchangeTag;
    }

    @Override
    protected boolean payByChannel() {
        // The balance check runs only after the base checks pass.
        boolean result = super.payByChannel();
        if (result) {
            String amount = payOrder.getAmount();
            result = hasEnoughYoubi(amount);
        }
        return result;
    }

    @Override
    public boolean needsCoupon() {
        // Returns true in every case; the exchange request is sent only when the base class needs
        // no coupon.
        if (!super.needsCoupon()) {
            final RequestParams params = buildRequestParams(String.valueOf(payType), payOrder);
            final String url = "https://pay.sdkvendor.example/sdk_pay_notify.php?ac=exchange";
            new RequestTask<>(activity, new PayNotifyRequest(url, params), new RequestTask.Callback<JSONObject>() {
                @Override
                public void onResult(boolean state, int code, String msg, JSONObject data) {
                    Logger.debug(state + ": " + code + ": " + data);

                    if (state) {
                        // Set to an empty string when the response has no ordernum.
                        orderId = data.optString("ordernum", "");
                        submitOrder();
                        notifyExchangeResult(data);
                    } else {
                        reportPayError(params, data, code);
                        if (code == 4002) {
                            onPayResult(PayResult.REPEAT_MARK);
                        } else {
                            showOrderError(msg);
                        }
                    }
                }
            }).execute(getString("m4399_rec_exchanging_youbi"));
        }

        return true;
    }

    private void notifyExchangeResult(JSONObject data) {
        int status;
        String msg = null;
        if (data == null) {
            // A null response gives 7003 with an empty order id; only the 7002 branch carries the
            // server's msg, and the other statuses get the standard message for their code.
            status = 7003;
            orderId = "";
        } else if (data.optString("order_stat").equals("1") && data.optString("stat").equals("success")) {
            status = 9000;
            orderId = data.optString("ordernum");
        } else {
            status = 7002;
            orderId = data.optString("order");
            msg = data.optString("msg");
        }

        if (msg == null) msg = getPayResultMessage(status);

        onPayResult(new PayResult(payType, status, msg, orderId, null));
    }

    public static class YoubiExchangeFactory implements BasePayer.PayerFactory {
        @Override
        public BasePayer create(FragmentActivity activity, int payType) {
            return new YoubiExchangePay(activity, payType);
        }
    }
}
