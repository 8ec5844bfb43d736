/*
 * Asks the server whether a new coupon is available for the current user and device. It reports
 * either one parsed Coupon or a failure. The select screen ignores the coupon's contents and uses
 * the outcome only to decide whether to show the coupon-center links. A server-side error and a
 * network failure both reach the caller as onRequestFailed, so the two cannot be told apart.
 */
package cn.m4399.recharge.coupon;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewCouponLoader {
    private static String newCouponUrl = ApiEndpoints.DEFAULT + "openapiv2/gbcoupon-getNewUC.html";

    public static void requestNewCoupon(final NewCouponCallback callback) {
        AsyncHttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        // The state goes in with add and the device with put; both become post fields.
        params.add("state", SdkCore.getInstance().getUserInfo().getState());
        params.put("device", SdkCore.getInstance().getDevice());
        httpClient.post(newCouponUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code = response.optInt("code");
                JSONObject couponJson = response.optJSONObject("result");
                // Success needs both a 200 code and a "result" object. A 200 reply without that
                // object counts as a failure.
                if (code == 200 && couponJson != null) {
                    Coupon coupon = new Coupon();
                    coupon.fromJson(couponJson);
                    callback.onNewCoupon(coupon);
                } else {
                    callback.onRequestFailed();
                }
            }

            // Both failure overloads forward to the same callback, whether the error body was text
            // or JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onRequestFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onRequestFailed();
            }
        });
    }

    /**
     * Exactly one of these methods is called for each request.
     */
    public interface NewCouponCallback {
        void onNewCoupon(Coupon coupon);

        void onRequestFailed();
    }
}
