/*
 * Sends an activation code for the current device and user to the server and reports the outcome
 * through ActivateCallback. An empty code is rejected at once, with no request. Otherwise the
 * device id, the code and, when present, the user's state are posted to
 * ApiEndpoints.ACTIVATE_GAME. Only a reply whose "code" is 200 marks the shared UserInfo as
 * activated. Every other outcome reports false with either the server's message or a localized
 * failure string.
 */
package cn.m4399.operate.control.accountcenter;

import android.text.TextUtils;

import cn.m4399.operate.HttpClient;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 游戏激活
 *
 */
public class GameActivator {
    /**
     * result is true only after a code-200 reply; msg is a display string, either localized or
     * taken from the server.
     */
    public interface ActivateCallback {
        void onResult(boolean result, String msg);
    }

    /**
     * 激活码激活
     *
     * @param actionCode 激活码
     * @param cb         回调
     */
    public void activateGame(String actionCode, final ActivateCallback cb) {
        if (TextUtils.isEmpty(actionCode)) {
            cb.onResult(false, ResourceUtils.getString("m4399_ope_activation_no_null"));
            return;
        }

        // 收集参数
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("action_code", actionCode);

        UserInfo user = SdkCore.getInstance().getUserInfo();
        // State is sent only when non-empty, so a user without a state sends just device and
        // action_code.
        if (!TextUtils.isEmpty(user.getState())) {
            params.put("state", user.getState());
        }

        Logger.debug("activateGame params: " + params);
        // 执行请求
        client.post(ApiEndpoints.ACTIVATE_GAME, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        cb.onResult(false,
                                ResourceUtils.getString("m4399_ope_activation_activate_failure"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A parsed JSON body alone is not success; the "code" field must be 200.
                        // The activated flag is set before the callback, so the callback already
                        // sees the updated UserInfo.
                        if (response != null && response.optInt("code") == 200) {
                            SdkCore.getInstance().getUserInfo().setActivated(true);
                            cb.onResult(true,
                                    ResourceUtils.getString("m4399_ope_activation_activate_success"));
                        } else {
                            // optString returns "" when "message" is absent, so a non-200 reply
                            // without a message reports false with empty text.
                            String msg = response != null ? response.optString("message")
                                    : ResourceUtils.getString("m4399_ope_activation_activate_failure");
                            cb.onResult(false, msg);
                        }
                    }

                    // This overload covers failures whose body was not parsed as a JSON object; it
                    // reports the same generic failure as the JSON overload.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        cb.onResult(false,
                                ResourceUtils.getString("m4399_ope_activation_activate_failure"));
                    }
                });
    }
}
