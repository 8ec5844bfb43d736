/*
 * Base class for one payment channel: it runs a single order from submission through the channel
 * call, optional coupon locking, the result page, order-status updates and the listener callback.
 * pay stores the order and navigator, then tryDirectPay either shows an instruction dialog or
 * calls the channel, and only when the flow continues does coupon locking run. onPayResult is the
 * common end point. It records the result, updates the tracked order, shows the result fragment,
 * unlocks any coupon and posts the callback to the main thread. Subclasses hook in through
 * needsCoupon, payByChannel, onPayDone and the protected fields.
 */
package cn.m4399.operate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.HistoryOrder;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.result.PaySuccessFragment;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.ui.widget.DurationToast;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePayer {
    protected FragmentActivity activity;

    protected int payType;
    protected PayChannel payMethod;
    protected String orderId;
    protected Order payOrder;

    protected PayNavigator navigator;

    protected OrderValidator channel;

    /**
     * Looks up the channel config for payType. When none exists, payMethod stays null and the SMS
     * hint suffix becomes empty. The session field is declared below, but field initializers run
     * before the constructor body, so session is already built here.
     */
    public BasePayer(FragmentActivity activity, int payType) {
        this.activity = activity;
        this.payType = payType;
        payMethod = RechargeConfigLoader.getPayType(payType);
        session.info.smsHintSuffix = payMethod != null ? payMethod.config.unknownErrorMsg : "";
    }

    protected final Session session = new Session();

    /**
     * Holds the per-payment state. hasResult turns true once onPayResult has stored a result.
     */
    protected static class Session {
        public final Info info = new Info();

        public boolean hasResult() {
            return info.result != null;
        }
    }

    protected static class Info {
        public PayResult result;
        public String smsHintSuffix;
    }

    /**
     * The payer is ready only after pay has supplied an order and while the activity is not
     * finishing.
     */
    protected boolean isReady() {
        return payOrder != null && !activity.isFinishing();
    }

    public static int getIdentifier(String name, String resType) {
        return ResourceUtils.getIdentifier(name, resType);
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static String getString(String name) {
        return ResourceUtils.getString(name);
    }

    /**
     * Hook run after a coupon is locked, or directly when no coupon is selected. The base version
     * does nothing, and its return value is not used by the caller.
     */
    protected boolean needsCoupon() {
        return false;
    }

    protected boolean payByChannel() {
        return channel.pay(activity, payOrder, payType);
    }

    /**
     * @return {@code true} 无需继续支付流程，{@code false} 继续支付
     */
    protected boolean tryDirectPay() {
        // Returns true, which ends the flow, when the channel needs instructions (the dialog is
        // shown instead) or when payByChannel returns false. When payByChannel returns true, this
        // returns false and the coupon stage runs. Relies on payMethod being non-null.
        if (payMethod.needsInstruction()) {
            showInstructionDialog(payMethod.config.shutdownMsg);
            return true;
        }
        return !payByChannel();
    }

    protected void notifyOrderCancelled() {
        OrderTracker.getInstance().removeOrder(orderId);
    }

    private void consumeCouponThenPay(Order order, PayNavigator navigator) {
        // Order and navigator are stored before tryDirectPay, because payByChannel and every later
        // step read these fields.
        this.payOrder = order;
        this.navigator = navigator;
        if (tryDirectPay()) return;

        final CouponHelper couponHelper = payOrder.getCouponHelper();
        if (payOrder.getSelectedCoupon() != null) {
            final FtnnProgressDialog progressDialog = FtnnProgressDialog.createAndShow(activity,
                    ResourceUtils.getString("m4399_rec_coupon_consuming_message"));
            // The progress dialog stays up until the lock request answers. On success, the mark
            // returned by the server is stored on the order, and it is later sent as the "mark"
            // request parameter and passed to the success page. The dialog is dismissed on both
            // outcomes.
            couponHelper.lockCoupon(payOrder, new TaskResultCallback() {
                @Override
                public void onResult(ApiResult apiResult) {
                    if (apiResult.isSuccess()) {
                        payOrder.setMark(apiResult.getData());
                        needsCoupon();
                    } else {
                        showOrderError(apiResult.getMessage());
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            needsCoupon();
        }
    }

    private void notifyPayResult(final PayResult result) {
        // notify sdk user.
        Handler handler = new Handler(Looper.getMainLooper());
        // The listener is always called on the main thread. Both success and processing results
        // are reported as success.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = result.isSuccess() || result.isProcessing();
                PayFinishNotifier.listener.onPayFinished(isSuccess, result.getCode(), result.getTips());
            }
        });
    }

    private void showResultFragment(PayResult payResult) {
        Bundle args = new Bundle();
        args.putParcelable("pay_result", payResult);
        // The order mark travels with the result, so showResultFragment needs payOrder to be set,
        // which pay does.
        args.putString(PaySuccessFragment.ARG_MARK, payOrder.getMark());

        BaseFragment fragment;
        // Only a successful result gets the success page. Processing and failed results both use
        // the generic result fragment.
        if (payResult.isSuccess()) {
            fragment = new PaySuccessFragment();
        } else {
            fragment = new PayResultFragment();
        }
        fragment.setArguments(args);
        navigator.navigateToResult(fragment, payType);
    }

    protected void showInstructionDialog(String msg) {
        String titleTemplate = BasePayer.getString("m4399_rec_mt_title");
        String channelName = BasePayer.getString("m4399_rec_mt_channel");
        // The title template takes the channel name as its single format argument.
        String title = String.format(titleTemplate, channelName);

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).
                inflate(ResourceUtils.getLayout("m4399_rec_dialog_instruction"), null);
        TextView instructionView = (TextView) contentView.findViewById(BasePayer.getId("instruction"));
        // The layout may lack the instruction view, in which case the dialog shows without the
        // message.
        if (instructionView != null) {
            instructionView.setText(StringUtils.formatText(msg));
        }

        BaseDialog.Builder dialogBuilder = new BaseDialog.Builder(activity);
        dialogBuilder.setView(contentView)
                .setTitle(title).setNegativeButton(BasePayer.getString("m4399_rec_call_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        dialogBuilder.create().show();
    }

    /**
     * Uses orderId and navigator, so pay must have run first. The SMS timer's result goes through
     * onPayResult like any other channel result.
     */
    public void showSmsTimer() {
        Bundle bundle = new Bundle();
        bundle.putString("porder", orderId);

        SmsTimerFragment smsTimerFragment = new SmsTimerFragment();
        smsTimerFragment.setArguments(bundle);

        smsTimerFragment.setResultCallback(new PayResultListener() {
            @Override
            public void onResult(PayResult result) {
                BasePayer.this.onPayResult(result);
            }
        });
        navigator.navigateTo(smsTimerFragment, payType);
    }

    public void pay(Order order, PayNavigator navigator) {
        consumeCouponThenPay(order, navigator);
    }

    protected void submitOrder() {
        // Registers the order with the tracker under orderId. onPayResult later updates that entry
        // and notifyOrderCancelled removes it.
        HistoryOrder historyOrder =
                payOrder.createRequest(String.valueOf(payType), orderId);
        OrderTracker.getInstance().addOrder(historyOrder);
    }

    protected RequestParams buildRequestParams(String payTypeStr, Order order) {
        RequestParams params = new RequestParams();
        params.put("pay_type", payTypeStr);
        params.put("uid", order.getUserId());
        params.put("uname", order.getUserName());
        params.put("token", order.getToken());
        params.put("server", order.getServer());
        params.put("game_union", RechargeSettings.getInstance().getGameUnion());
        params.put("game_name", RechargeSettings.getInstance().getGameName());
        params.put("mark", order.getMark());
        params.put("pay_money", order.getRemainingAmount());
        params.put("jelock", "1");
        // Spaces are stripped from the ticket text before it is sent as the subject.
        params.put("subject", order.getTicket().replace(" ", "").replace(" ", ""));
        // The signature is computed over the same pay type string as the "pay_type" parameter.
        params.put("sdk_sign", order.sign(payTypeStr));
        params.put("phone", PayContext.getPhone());
        params.put("device", PayContext.getDeviceInfo().serialize());
        return params;
    }

    public void showOrderError(String msg) {
        String tips = BasePayer.getString("m4399_rec_result_order_error");
        if (!StringUtils.isEmpty(msg)) {
            // The server message is appended inside full-width parentheses only when it is
            // non-empty. The toast lasts 2000 ms.
            tips += "（" + String.format("%1$s", msg)
                    + "）";
        }
        DurationToast.show(activity, tips, 2000);
    }

    public void recordPaySuccess(PayResult result) {
        // Processing payments are counted as well as completed ones, matching how notifyPayResult
        // treats them.
        if (result.isSuccess() || result.isProcessing()) {
            RecordStore.saveType(result.getType());
            RecordStore.increaseTimes();
        }
    }

    /**
     * Pay finished: records the result, updates the order status, shows the
     * result page, updates the coupon and notifies the sdk user.
     */
    public void onPayResult(PayResult payResult) {
        // The steps run in a fixed order: store the result, record it, update the order status,
        // show the result page, run the onPayDone hook, unlock the coupon, then notify. The
        // tracker status becomes 1 for code 9000, stays as is for 9001 and 9002, and becomes 2 for
        // any other code. For example, 6001 gives order status 2 and coupon status 2.
        session.info.result = payResult;
        RecordStore.setDebugFlag(true);
        recordPaySuccess(payResult);
        int code = payResult.getCode();
        if (code == 9000) {
            // 支付成功，更新列表为已支付
            OrderTracker.getInstance().updateStatus(orderId, 1);
        } else if (code != 9001
                && code != 9002) {
            // 9001、9002 不改变状态，此外的状态为失败。
            OrderTracker.getInstance().updateStatus(orderId, 2);
        }
        showResultFragment(payResult);
        onPayDone();

        int statusCode = mapResultCode(code);
        // The coupon is unlocked only if one was selected, using the mapped status.
        if (payOrder.getSelectedCoupon() != null) {
            payOrder.getCouponHelper().unlockCoupon(payOrder, statusCode);
        }
        notifyPayResult(payResult);
    }

    /**
     * Maps a payment code to the coupon unlock status: 9000 gives 0, 9001 and 9002 give 3, 6001
     * gives 2, and every other code gives 1.
     */
    private int mapResultCode(int payCode) {
        int code;
        switch (payCode) {
            case 9000:
                code = 0;
                break;
            case 9001:
            case 9002:
                code = 3;
                break;
            case 6001:
                code = 2;
                break;
            default:
                code = 1;
                break;
        }
        return code;
    }

    /**
     * Empty hook that subclasses override. It runs after the result page is shown and before the
     * coupon is unlocked.
     */
    public void onPayDone() {
    }

    /**
     * Logs the request parameters, HTTP status and error body, if any, as one "pay.order" event. A
     * JSON failure only prints the stack trace and skips the log.
     */
    public void reportPayError(RequestParams params, JSONObject jsonObject, int statusCode) {
        JSONObject data = new JSONObject();
        try {
            data.put("params", params.toString());
            RequestParams payErrors = new RequestParams();
            payErrors.put("statusCode", statusCode);

            if (jsonObject != null) {
                payErrors.put("errorResponse", jsonObject.toString());
            }
            data.put("response", payErrors.toString());
            EventLogger.log("pay.order", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPayResultMessage(int statusCode) {
        return PayResult.resolveMessage(statusCode);
    }

    /**
     * Creates the payer for a given activity and pay type.
     */
    public interface PayerFactory {
        BasePayer create(FragmentActivity activity, int payType);
    }
}
