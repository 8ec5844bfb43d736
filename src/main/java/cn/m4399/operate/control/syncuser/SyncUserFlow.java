/*
 * Posts a switched-to account's uid and state, plus the SDK device value, to the sync URL from the
 * server config. When the reply has code 200 and a result object, that object goes to the
 * callback. Any other reply shows a toast with the server's message, or a fallback text when it
 * has none, and network failures show the fallback text. The callback runs only on that success
 * path.
 */
package cn.m4399.operate.control.syncuser;

import android.content.Context;

import cn.m4399.operate.HttpClient;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 把盒子切换来的账号同步为游戏账号，成功后回调同步后的用户
 */
public class SyncUserFlow {
    public interface SyncUserCallback {
        void onSynced(JSONObject user);
    }

    /**
     * Prompt text shown by SyncGameUserDialog, which is why it is package-visible.
     */
    final String message;
    private final String syncUrl;

    SyncUserFlow(String message, String syncUrl) {
        this.message = message;
        this.syncUrl = syncUrl;
    }

    void sync(final Context context, JSONObject user, final SyncUserCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", user.optString("uid"));
        params.put("state", user.optString("state"));
        params.put("device", SdkCore.getInstance().getDevice());
        new HttpClient().post(syncUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code") == 200 && response.optJSONObject("result") != null) {
                    callback.onSynced(response.optJSONObject("result"));
                } else {
                    ToastUtils.show(context, response.optString("message",
                            ResourceUtils.getString("m4399_ope_switch_user_failed_error_known")));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                ToastUtils.show(context, ResourceUtils.getString("m4399_ope_switch_user_failed_error_known"));
            }

            // JSON error bodies are routed to the string overload, so both failure kinds give the
            // same toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                onFailure(statusCode, headers, String.valueOf(response), error);
            }
        });
    }
}
