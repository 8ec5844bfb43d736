/*
 * Polls a payment-result endpoint once per second for one order and reports at most one PayResult
 * to the callback set through setResultCallback. initData picks the countdown length from the pay
 * type and channel config, onStart starts a PayCountdownTimer, and each tick sends one HTTP query
 * and removes a second from leftMillis. A reply showing a completed recharge cancels the timer and
 * reports success early; otherwise onFinish reports a final result, or a failed query that arrives
 * after time runs out reports 7003. The timer and the HTTP callbacks share leftMillis, responded
 * and resultSent, and resultSent stops any second report.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PayResultListener;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.StringUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayChannel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手机充值/充值卡结果查询
 */
public class SmsTimerFragment extends BaseFragment {
    /**
     * Channel config for payType, loaded in initData; supplies the nav title, finishTime and
     * unknownErrorMsg.
     */
    private PayChannel payChannel;

    private PayCountdownTimer timer;
    /**
     * Full countdown length in ms; leftMillis starts equal to it and drops by 1000 per tick.
     */
    private long countdownMillis;
    private long leftMillis;

    private PayResultListener resultCallback;
    // 远程服务器是否应答了查询请求
    private boolean responded;

    /**
     * Pay types 39 and 54 get a fixed 3-second countdown, and 39 also gets its own final-result
     * rules in buildFinalResult.
     */
    private int payType;
    private String orderId;
    // 外层计时是否提交了充值结果。
    private boolean resultSent = false;

    private class PayCountdownTimer extends CountDownTimer {

        public PayCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // countdown finished
            // post pay result
            if (!resultSent) {
                // Sends the final result only if neither a success reply nor a late failure
                // already reported one.
                resultCallback.onResult(buildFinalResult());
                resultSent = true;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the seconds are used up, later ticks send no more queries. Example:
            // countdownMillis 3000 allows at most three queries before leftMillis reaches 0.
            if (leftMillis <= 0) {
                return;
            }

            inquirePayResult();
            // The decrement follows the query, so a failure arriving after the last decrement sees
            // leftMillis <= 0 and can report 7003.
            leftMillis -= 1000;
            updateTimerText();
        }
    }

    /**
     * 查询充值结果。
     */
    private void inquirePayResult() {
        // A new client per tick, so queries are not waited on and several may be pending at once.
        AsyncHttpClient client = new AsyncHttpClient();
        String requestUrl = "https://pay.example/sdk_pay_notify.php?ac=display&porder=" + orderId;
        Logger.debug("inquiryPayResult, url: " + requestUrl);

        client.get(requestUrl, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Logger.debug("inquiryPayResult, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                // 查询失败，直到计时终了
                reportFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.debug("inquiryPayResult, onSuccess: [ statusCode=" + statusCode + ", response="
                        + response + "]");

                // 查询失败，直到计时终了
                if (response == null) {
                    // A success status with no JSON body is treated the same as a failed query.
                    reportFailure();
                    return;
                }

                // Process the remote result
                handleResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Logger.debug("inquiryPayResult, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");

                // 查询失败，直到计时终了
                reportFailure();
            }
        });
    }

    /**
     * Reports 7003 with the channel hint only when leftMillis <= 0 and nothing was sent yet.
     */
    private void reportFailure() {
        if (leftMillis <= 0 && !resultSent) {
            PayResult result = new PayResult(payType, 7003, getResultMessage(
                    7003), orderId, buildHint());
            resultCallback.onResult(result);
            resultSent = true;
        }
    }

    /**
     * Type 39 gives 9002 if any valid reply arrived, else 3002 with a no-response hint; other
     * types always give 9002. Example: type 39 where every query failed leaves responded false, so
     * the result is 3002.
     */
    private PayResult buildFinalResult() {
        PayResult result;

        if (payType == 39) {
            if (responded) {
                result = new PayResult(payType, 9002,
                        getString("m4399_rec_result_inquriying_result"), orderId, buildHint());
            } else {
                String hint = getString("m4399_rec_sms_hint_prefix")
                        + getString("m4399_rec_result_no_response_result");
                result = new PayResult(payType, 3002,
                        getResultMessage(3002), orderId, hint);
            }
        } else {
            result = new PayResult(payType, 9002,
                    getResultMessage(9002), orderId, buildHint());
        }
        return result;
    }

    private String buildHint() {
        // Depends on payChannel, so it is only usable after initData.
        return getString("m4399_rec_sms_hint_prefix") + payChannel.config.unknownErrorMsg;
    }

    private void updateTimerText() {
        // Shows whole seconds left, e.g. leftMillis 14000 shows "14", and only while
        // isCountingDown is true.
        TextView leftTimeText = (TextView) findViewByName("left_time_text");
        if (leftTimeText != null && isCountingDown()) {
            leftTimeText.setVisibility(View.VISIBLE);
            String timeText = String.valueOf(leftMillis / 1000);
            // Fixed color value for the seconds number, also used by InquiryBar.
            int colorDarkRed = -33001;
            CharacterStyle[] styles = {new ForegroundColorSpan(colorDarkRed)};
            leftTimeText
                    .setText(StringUtils.highlight(timeText, getString("m4399_rec_duanxin_timer"), styles));
        }
    }

    private void initNavBar() {
        navBar = (RechargeNavBarView) findViewByName("nav");
        navBar.setLeftText(payChannel.config.title);
        navBar.setLeftEnabled(false);
        // Both nav click handlers do nothing, and the left button is disabled.
        navBar.setOnClickListener(new RechargeNavBarView.NavClickListener() {
            @Override
            public void onLeftClick() {
                // DO NOTHING
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * @return 是否需要显示倒计时
     */
    private boolean isCountingDown() {
        // True whenever countdownMillis is above 1 ms.
        return countdownMillis > 1;
    }

    protected void initViews() {
        initNavBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;

        // With a custom view the base class builds the view; otherwise the timer layout is
        // inflated and the nav bar set up.
        if (hasCustomView()) {
            result = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            rootView = inflater.inflate(getLayoutId("m4399_rec_page_duanxin_timer"), container, false);
            initViews();
            result = rootView;
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        //开始轮询
        timer = new PayCountdownTimer(countdownMillis, 1000);
        timer.start();
    }

    @Override
    protected void initData() {
        payType = getPayType();
        payChannel = RechargeConfigLoader.getPayType(payType);
        orderId = getArguments().getString("porder");

        // Types 54 and 39 use 3000 ms; others use finishTime seconds, e.g. finishTime 20 gives
        // 20000 ms, i.e. 20 queries.
        if (payType == 54 || payType == 39) {
            countdownMillis = 3000;
        } else {
            countdownMillis = payChannel.config.finishTime * 1000;
        }

        // 未配置超时时间时使用默认值
        if (countdownMillis == 0) {
            // A finishTime of 0 falls back to 15 seconds.
            countdownMillis = 15000;
        }

        leftMillis = countdownMillis;
    }


    /**
     * 计时结束后的回调
     *
     * @param callback Fragment 容器回调实例
     */
    public void setResultCallback(PayResultListener callback) {
        // Must be set before onStart, since every report path calls it without a null check.
        resultCallback = callback;
    }

    /**
     * Any non-null JSON sets responded, even when the recharge is not complete; that changes type
     * 39's final result. Success needs upstat 1, order_stat "1" and stat "success"; missing fields
     * read as 0 or "" and so count as not complete.
     */
    private void handleResult(JSONObject result) {
        // 收到有效回复
        responded = true;

        boolean effectiveRecharge = false;
        if (result.optInt("upstat") == 1) {
            if (result.optString("order_stat").equals("1")
                    && result.optString("stat").equals("success")) {
                effectiveRecharge = true;
            }
        }

        if (effectiveRecharge) {
            // Cancelling first stops further ticks and onFinish, so the early 9000 result is the
            // only one sent.
            timer.cancel();

            // 检测到有效的充值，准备返回
            PayResult payResult = new PayResult(payType, 9000,
                    getResultMessage(9000), orderId, "");

            // 提前返回结果，如果外层还没有返回
            if (!resultSent) {
                resultCallback.onResult(payResult);
                resultSent = true;
            }
        }
    }

}
