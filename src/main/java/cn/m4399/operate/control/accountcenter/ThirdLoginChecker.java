/*
 * Asks the server whether the feature switch under the key "sdk_third_login_swith" is on for the
 * current user and device, and turns the answer into a call to one of two callback methods. Only a
 * reply whose result.func_switch equals 1 gives onAvailable. A missing result, any other value, or
 * either kind of failure gives onUnavailable.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ConfigApi;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.HttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class ThirdLoginChecker {

    public interface SwitchCallback {
        void onUnavailable();

        void onAvailable();
    }

    public static void checkThirdLoginSwitch(final SwitchCallback callback) {
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();

        params.add("state", SdkCore.getInstance().getUserInfo().getState());
        params.add("device", SdkCore.getInstance().getDevice());
        params.add("key", "sdk_third_login_swith");

        client.post(ConfigApi.FUNC_SWITCH, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optJSONObject returns null for a missing or non-object result, which falls
                // through to onUnavailable.
                if (response.optJSONObject("result") != null
                        && response.optJSONObject("result").optInt("func_switch") == 1) {
                    callback.onAvailable();
                } else {
                    callback.onUnavailable();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                callback.onUnavailable();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are handled like a disabled switch, so callers cannot tell a network
                // error from a switched-off feature.
                callback.onUnavailable();
            }
        });
    }
}
