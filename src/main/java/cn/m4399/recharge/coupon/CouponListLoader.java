/*
 * Fetches the coupons the current user can apply to an order amount and turns the JSON reply into
 * Coupon objects. requestCoupons posts the device, user state and amount, then reports through one
 * of three callbacks. A 200 code gives a list, which may be empty. Any other code gives the
 * server's message. A failed request gives a bare failure. The screen uses these to choose between
 * the list, the empty state and the network-error view.
 */
package cn.m4399.recharge.coupon;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class CouponListLoader {
    private static String couponListUrl = ApiEndpoints.DEFAULT + "openapiv2/gbcoupon-payList.html";

    /**
     * Exactly one method is called per request, from the response handler.
     */
    interface CouponListCallback {
        void onLoaded(List<Coupon> coupons);

        void onServerError(String message);

        void onRequestFailed();
    }

    static void requestCoupons(String money, final CouponListCallback callback) {
        AsyncHttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUserInfo().getState());
        params.put("money", money);
        // The post is asynchronous; the method returns before any callback runs.
        httpClient.post(couponListUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<Coupon> coupons = new ArrayList<>();
                int code = response.optInt("code");
                if (code == 200) {
                    JSONArray couponsJson = response.optJSONArray("result");
                    // A missing or empty "result" array still counts as success and yields an
                    // empty list. Each element is converted even if optJSONObject returns null,
                    // which gives a coupon with null strings and status 0.
                    if (couponsJson != null && couponsJson.length() > 0) {
                        for (int i = 0; i < couponsJson.length(); i++) {
                            Coupon coupon = new Coupon();
                            coupon.fromJson(couponsJson.optJSONObject(i));
                            coupons.add(coupon);
                        }
                    }
                    callback.onLoaded(coupons);
                } else {
                    // optString returns an empty string when the reply has no "message", so the
                    // caller may get empty text.
                    callback.onServerError(response.optString("message"));
                }
            }

            // Both failure overloads end the same way, whether the error body arrived as text or
            // as JSON.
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
}
