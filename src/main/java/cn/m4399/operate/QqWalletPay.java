/*
 * Pays through the QQ wallet app. needsCoupon first checks that some app can handle the wallet URL
 * scheme, then posts a pay-notify request for the order. On success it records the returned order
 * id, submits the order and launches the wallet with the URL from the response, and shows the SMS
 * timer two seconds later. On failure it reports the error and either flags a repeated order on
 * code 4002 or shows a server communication error.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用QQ钱包支付
 */
public class QqWalletPay extends BasePayer {
    /**
     * @param activity 所属的Activity
     * @param type     支付类型
     */
    public QqWalletPay(FragmentActivity activity, int type) {
        super(activity, type);
        channel = new DefaultPayValidator();
    }

    /**
     * Probes with a fixed mqqapi URL: the result is true when the package manager resolves an
     * activity for it, and false otherwise.
     */
    private boolean isQqWalletInstalled() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mqqapi://forward/url?src_type=web&style=default&=1&version=1&url_prefix=aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI="));
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    protected void launchQqWallet(JSONObject orderCert) {
        // Only a url that starts with "mqqapi" is launched; a null response or any other url shows
        // a server communication error instead.
        if (orderCert != null && orderCert.optString("url", "").startsWith("mqqapi")) {
            final Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderCert.optString("url")));
            // Because the intent is limited to one package, startActivity throws when no activity
            // in that package can handle it, and the catch below handles that case.
            launchIntent.setPackage("com.tencent.mobileqq");
            try {
                activity.startActivity(launchIntent);

                // Posted on the main looper, so showSmsTimer runs on the UI thread two seconds
                // after the launch call returns.
                new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSmsTimer();
                    }
                }, 2000L);
            } catch (Exception ex) {
                // 应用启动失败的日志上报
                JSONObject errorJson = new JSONObject();
                // The launch failure is reported with the intent extras, if there are any, and the
                // exception text; a JSON error while building that report is only printed, and the
                // user still sees the not-supported toast.
                try {
                    Bundle extras = launchIntent.getExtras();
                    if (extras != null) errorJson.put("params", extras.toString());
                    errorJson.put("reason", ex.toString());
                    EventLogger.report("pay.third.qq.launch_app", errorJson);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                ex.printStackTrace();
                ToastUtils.show(activity, ResourceUtils.getText("m4399_rec_qq_wallet_not_support"));
            }
        } else {
            String errMsg = getString("m4399_rec_result_server_communication_error");
            showOrderError(errMsg);
        }
    }

    @Override
    public boolean needsCoupon() {
        // The payer starts its own flow only when the base class needs no coupon, and it returns
        // true in every case, including when the app is missing and only a toast is shown.
        if (!super.needsCoupon()) {
            if (!isQqWalletInstalled()) {
                Toast.makeText(activity, ResourceUtils.getText("m4399_rec_qq_wallet_not_support"), Toast.LENGTH_SHORT).show();
            } else {
                final RequestParams params = buildRequestParams(String.valueOf(payType), payOrder);
                new RequestTask<>(activity, new PayNotifyRequest(params), new RequestTask.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean state, int code, String msg, JSONObject data) {
                        if (state) {
                            orderId = data.optString("order");
                            submitOrder();
                            // 打开QQ钱包
                            launchQqWallet(data);
                        } else {
                            reportPayError(params, data, code);
                            // Code 4002 ends the payment with REPEAT_MARK; any other failure code
                            // shows a generic server communication error.
                            if (code == 4002) {
                                onPayResult(PayResult.REPEAT_MARK);
                            } else {
                                String errMsg = getString("m4399_rec_result_server_communication_error");
                                showOrderError(errMsg);
                            }
                        }
                    }
                }).execute(getString("m4399_rec_on_processing"));
            }
        }
        return true;
    }

    public static class QqWalletFactory implements BasePayer.PayerFactory {
        @Override
        public BasePayer create(FragmentActivity activity, int payType) {
            return new QqWalletPay(activity, payType);
        }
    }
}
