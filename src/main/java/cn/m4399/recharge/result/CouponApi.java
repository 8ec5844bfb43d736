/*
 * Sends two POST requests to the same coupon endpoint, showing a progress dialog while each runs
 * and dismissing it in each shown success and failure handler. fetchCouponInfo sends the order
 * mark and hands a parsed CouponInfo to its callback. receiveCoupon sends a coupon id and reports
 * a message string as success or failure. Both send the device and the current user's state from
 * SdkCore.
 */
package cn.m4399.recharge.result;

import android.content.Context;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.HttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

class CouponApi {
    /**
     * Both calls post here; they differ only in sending mark or cid.
     */
    private static String couponUrl = ApiEndpoints.BASE_URL + "openapiv2/gbcoupon-getNewPay.html";

    interface CouponInfoCallback {
        void onCouponInfo(CouponInfo info);
    }

    /**
     * The callback runs only when the response's code field is 200; network failures and other
     * codes just close the dialog, and the callback is not called.
     */
    static void fetchCouponInfo(Context ctx, final String mark, final CouponInfoCallback callback) {
        final FtnnProgressDialog dialog = new FtnnProgressDialog(ctx);
        dialog.showWithMessage(ResourceUtils.getString("m4399_rec_on_processing"));

        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUser().getState());
        params.put("mark", mark);

        client.post(couponUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                dialog.dismiss();
                if (json.optInt("code") == 200) {
                    CouponInfo info = new CouponInfo();
                    // A missing result object leaves the CouponInfo fields at their defaults (null
                    // strings, type 0), which hides both the coupon block and the claim button.
                    info.fromJson(json.optJSONObject("result"));
                    callback.onCouponInfo(info);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
            }
        });
    }

    interface CouponReceiveCallback {
        void onReceiveFailed(String reason);

        void onReceiveSuccess(String success);
    }

    /**
     * Each shown handler reports exactly one callback. Network failures pass a localized
     * network-failure text, a code other than 200 passes the server's message, and 200 passes a
     * localized success text.
     */
    static void receiveCoupon(Context ctx, String id, final CouponReceiveCallback callback) {
        final FtnnProgressDialog dialog = new FtnnProgressDialog(ctx);
        dialog.showWithMessage(ResourceUtils.getString("m4399_rec_on_processing"));

        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUser().getState());
        params.put("cid", id);

        client.post(couponUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dialog.dismiss();
                callback.onReceiveFailed(ResourceUtils.getString("m4399_ope_coupon_network_failure"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                dialog.dismiss();
                if (json.optInt("code") == 200) {
                    callback.onReceiveSuccess(ResourceUtils.getString("m4399_ope_message_pay_success_get_coupon_success"));
                } else {
                    callback.onReceiveFailed(json.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                callback.onReceiveFailed(ResourceUtils.getString("m4399_ope_coupon_network_failure"));
            }
        });
    }
}
