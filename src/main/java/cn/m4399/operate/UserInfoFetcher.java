/*
 * Posts the device and the current session state to the auth-config endpoint and turns a
 * successful answer into an AuthUserInfo for the callback. Any other outcome only logs and, given
 * a context, shows a toast, so the callback fires only on success.
 */
package cn.m4399.operate;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 取当前用户的实名认证弹窗配置；失败时提示，不回调。
 */
public class UserInfoFetcher {

    public interface Callback {
        void onResult(AuthUserInfo userInfo);
    }

    public static void fetch(final Context context, final Callback callback) {
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        // Read at call time, so a logged-out session sends whatever state the stored user holds.
        params.put("state", SdkCore.getInstance().getUserInfo().getState());
        Logger.debug("fetchAuthConfig params: " + params);
        new HttpClient().post(ApiEndpoints.AUTH_CONFIG, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Success means code 200 and an object under "result". A 200 without "result", or
                // any other code, goes to fail with the server's message.
                JSONObject result = response == null || response.optInt("code") != 200 ? null
                        : response.optJSONObject("result");
                if (result != null) {
                    callback.onResult(new AuthUserInfo(result));
                } else {
                    fail(response == null ? null : response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // Transport and parse failures carry no server message, so the generic network
                // hint is shown.
                fail(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(null);
            }

            private void fail(String message) {
                Logger.warn("fetchAuthConfig failed: " + message);
                // With a null context the failure is only logged.
                if (context != null) {
                    // An empty or null message falls back to the network string resource.
                    ToastUtils.show(context, message != null && !message.isEmpty() ? message
                            : ResourceUtils.getString("m4399_ope_please_check_network"));
                }
            }
        });
    }
}
