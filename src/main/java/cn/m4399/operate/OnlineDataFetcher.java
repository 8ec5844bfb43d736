/*
 * Posts the user's state JSON, the device info and the given key to the online-data endpoint, and
 * reports back through FetchCallback. onSuccess gets parsed OnlineData only when the reply has
 * code 200 and a "result" object; every other outcome calls onFailure. Network failures and
 * non-200 codes also show a toast, while a 200 reply without "result" fails with no toast.
 */
package cn.m4399.operate;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class OnlineDataFetcher {

    public interface FetchCallback {
        void onSuccess(OnlineData onlineData);

        void onFailure();
    }

    public static void fetchOnlineData(final String openStatId, final FetchCallback callback) {
        AsyncHttpClient asyncHttpClient = new HttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.add("state", SdkCore.getInstance().getUserInfo().buildFullJson());
        requestParams.add("device", SdkCore.getInstance().getDevice());
        requestParams.add("key", openStatId);
        asyncHttpClient.post(ApiEndpoints.ONLINE_DATA, requestParams, new JsonHttpResponseHandler() {

            // Called when the failure body is plain text rather than JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(SdkCore.getInstance().getContext(), ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));

                callback.onFailure();
            }

            // Called when the failure body parses as JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ToastUtils.show(SdkCore.getInstance().getContext(), ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));

                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.info("getUnderAgeText SUCCESS RESULT: " + response);
                // optInt gives 0 when "code" is missing, which falls into the non-200 branch.
                int result = response.optInt("code");
                if (result == 200) {
                    if (response.optJSONObject("result") != null) {
                        OnlineData onlineData = new OnlineData().parse(response.optJSONObject(
                                "result"),
                                openStatId);

                        callback.onSuccess(onlineData);
                    } else {
                        callback.onFailure();
                    }
                } else {
                    // Shows the server's message when one is present, else a localized fallback.
                    String msg = response.optString("message", 
                    ResourceUtils.getString("m4399_rec_result_error_data"));

                    ToastUtils.show(SdkCore.getInstance().getContext(), msg);

                    callback.onFailure();
                }
            }
        });
    }
}
