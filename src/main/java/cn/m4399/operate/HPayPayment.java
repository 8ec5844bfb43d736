/*
 * Runs a payment through a third-party payment SDK. needsCoupon() posts a pay-notify request for
 * the current order. On success it stores the server's order id, submits the order and passes the
 * returned data to startPay(); on failure it reports the error and shows it. startPay() sets up
 * the SDK with merchant, app, channel and hotline values, sets the user and starts payment with
 * this object as the callback. payResult() turns the SDK status into a PayResult and then marks
 * the order cancelled, shows the SMS timer, or delivers the result.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.arcsoft.hpay100.HPaySdkCallback;
import com.arcsoft.hpay100.HPaySdkResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HPayPayment extends BasePayer implements HPaySdkCallback {
    /**
     * The server data given to startPay, kept so payResult can attach it to the event it reports.
     */
    private JSONObject payParams;

    public HPayPayment(FragmentActivity activity, int payType) {
        super(activity, payType);
        // SDK debug logging is switched on every time a payer is built.
        HPaySdkAPI.setLogDebug(true);
        channel = new DefaultPayValidator();
    }

    @Override
    protected boolean needsCoupon() {
        final RequestParams params = buildRequestParams(String.valueOf(payType), payOrder);
        new RequestTask<>(activity, new PayNotifyRequest(params), new RequestTask.Callback<JSONObject>() {
            @Override
            public void onResult(boolean state, int code, String msg, JSONObject data) {
                if (state) {
                    orderId = data.optString("order");
                    submitOrder();
                    startPay(data);
                } else {
                    reportPayError(params, data, code);
                    showOrderError(msg);
                }
            }
        }).execute(getString("m4399_rec_on_processing"));
        // Always returns true; the outcome arrives later in the request callback.
        return true;
    }

    private String getUdid() {
        // Falls back to "demo" when the game data is not valid JSON or has no "udid".
        String result = "demo";
        try {
            JSONObject gamedata = new JSONObject(PayContext.getInstance().getGameData());
            result = gamedata.optString("udid", "demo");
        } catch (JSONException e) {
        }
        return result;
    }

    protected void startPay(JSONObject params) {
        payParams = params;

        String merId = params.optString("merid", "");
        String appId = params.optString("appid", "");
        String udid = getUdid();
        String cpName = RechargeSettings.getInstance().getGameName();
        String kfPhone = RechargeConfigLoader.getPayType(payType).config.hotline;

        Logger.logFormat("Hpay init args: [merid=%s, appid=%s, channelid=%s, cpname=%s, kfphone=%s]",
                merId, appId, udid, cpName, kfPhone);

        HPaySdkAPI.initHPaySdk(
                activity.getApplicationContext(),
                merId, appId, cpName,
                udid, kfPhone
        );

        // 设置用户信息
        HPaySdkAPI.setUserInfo(payOrder.getUserId(), PayContext.getUserName(), "");

        String payId = params.optString("payid", "");
        // 单位为分，而这里的金额单位元
        int price = Integer.parseInt(payOrder.getAmount()) * 100;
        String payName = payOrder.getSubject();
        // codeType is 0 when the server data has no "codeType".
        int codeType = Integer.valueOf(params.optString("codeType", "0"));

        Logger.logFormat("Hpay pay args: [payid=%s, orderId=%s, price=%d, payname=%s, codeType=%d]",
                payId, orderId, price, payName, codeType);

        HPaySdkAPI.startHPaySdk(activity,
                codeType, orderId, payId, price, payName, this);
    }

    @Override
    public void payResult(HPaySdkResult result) {
        Logger.log(result);

        // Attached to the status-2 results and the fallback 7020 result; the status-1 result
        // carries no prompt.
        String prompt = BasePayer.getString("m4399_rec_sms_hint_prefix")
                + RechargeConfigLoader.getPayType(payType).config.unknownErrorMsg;
        PayResult payResult;
        switch (result.getPayStatus()) {
            // Status 2 first reports an event with the stored server data and the SDK's failure
            // message, then gives 9001 when getQuery() is true, else 6002 with the SDK's message.
            case 2:
                JSONObject params = new JSONObject();
                try {
                    params.put("params", payParams.toString());
                    params.put("reason", result.getFailedMsg());
                    EventLogger.report(String.format("pay.third.%s.invoke_api",
                            "" + payType), params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (result.getQuery())
                    payResult = new PayResult(payType, 9001,
                            PayResult.resolveMessage(9001), orderId, prompt);
                else
                    payResult = new PayResult(payType, 6002,
                            result.getFailedMsg(), orderId, prompt);
                break;
            case 1:
                payResult = new PayResult(payType, 9000,
                        PayResult.resolveMessage(9000), orderId, null);
                break;
            case 3:
                // Status 3 maps to USER_CANCELED; any status other than 1, 2 or 3 becomes 7020.
                payResult = PayResult.USER_CANCELED;
                break;
            default:
                payResult = new PayResult(payType, 7020,
                        PayResult.resolveMessage(7020),
                        orderId, prompt);
                break;
        }

        // A result with code 6001 marks the order cancelled and delivers USER_CANCELED; success or
        // processing starts the SMS timer instead of delivering the result here; anything else is
        // delivered directly.
        if (payResult.getCode() == 6001) {
            notifyOrderCancelled();
            onPayResult(PayResult.USER_CANCELED);
        } else if (payResult.isSuccess() || payResult.isProcessing()) {
            showSmsTimer();
        } else {
            onPayResult(payResult);
        }
    }

    /**
     * Builds a payer for a given activity and pay type.
     */
    public static class HPayPaymentFactory implements BasePayer.PayerFactory {
        @Override
        public HPayPayment create(
                FragmentActivity activity, int payType) {
            return new HPayPayment(activity, payType);
        }
    }
}
