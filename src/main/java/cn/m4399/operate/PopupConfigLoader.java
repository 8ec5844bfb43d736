/*
 * Fetches the popup config for a key by POSTing the device, the user state and the key. Each
 * request ends in exactly one callback. onLoaded receives a non-empty config, and any other
 * outcome (HTTP failure, a code other than 200, a missing result, an empty title and content)
 * calls onFailed.
 */
package cn.m4399.operate;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 按 key 加载弹窗配置；没有配置（或请求失败）时回调 onFailed。
 */
public class PopupConfigLoader {

    public interface Callback {
        void onLoaded(PopupConfig config);

        void onFailed();
    }

    public static void load(String key, final Callback callback) {
        RequestParams params = new RequestParams();
        // Reads the device and user state at call time, so the request reflects whoever is logged
        // in now.
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUserInfo().getState());
        params.put("key", key);
        Logger.debug("loadPopupConfig params: " + params);
        new HttpClient().post(ApiEndpoints.POPUP_CONFIG, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null response, or a code other than 200 (for example 500), yields null without
                // reading "result".
                JSONObject result = response == null || response.optInt("code") != 200 ? null
                        : response.optJSONObject("result");
                PopupConfig config = result == null ? null : new PopupConfig(result);
                // An empty title and content count as failure, so callers never receive a blank
                // popup.
                if (config == null || config.isEmpty()) {
                    callback.onFailed();
                } else {
                    callback.onLoaded(config);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                callback.onFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailed();
            }
        });
    }
}
