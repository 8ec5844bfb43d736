/*
 * Asks the coupon endpoint for a new coupon, sending the account state and device id, and answers
 * through FetchCallback. A 200 code with a result object is parsed into a CouponInfo and passed to
 * onCouponFetched. Any other code, a missing result, or either failure form ends in onNoCoupon.
 * Each of these paths calls one callback method.
 */
package cn.m4399.operate.control.coupon;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.SdkCore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class CouponFetcher {

    /**
     * Built from the base URL once, when the class loads.
     */
    private static String couponUrl = ApiEndpoints.baseUrl + "openapiv2/gbcoupon-getNew.html";

    public static void fetch(final FetchCallback callback) {
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        String state = SdkCore.getInstance().getAccount().getState();
        String device = SdkCore.getInstance().getDevice();
        params.add("state", state);
        params.add("device", device);
        client.post(couponUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt gives 0 for a missing code, which falls into the no-coupon branch.
                int code = response.optInt("code");
                JSONObject result = response.optJSONObject("result");
                if (code == 200 && result != null) {
                    CouponInfo couponInfo = new CouponInfo();
                    couponInfo.parse(result);
                    callback.onCouponFetched(couponInfo);
                } else {
                    callback.onNoCoupon();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures with a JSON body and failures with a plain string body both end as no
                // coupon for the caller.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onNoCoupon();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onNoCoupon();
            }
        });
    }

    public interface FetchCallback {
        void onCouponFetched(CouponInfo info);
        
        void onNoCoupon();
    }
}
