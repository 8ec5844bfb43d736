/*
 * Loads remote config either from the copy kept under "remote_config" or by posting the game key,
 * device, user state and package name to ApiEndpoints.CONFIG. A successful fetch overwrites the
 * kept copy, so later non-refresh loads answer without the network. Results reach the caller
 * through onLoaded or onFailed.
 */
package cn.m4399.operate;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the sdk's remote config (operate_config, pay_config, ...) for the game; keeps the last copy.
 */
public class ConfigLoader {
    private final Context context;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    /** @param refresh fetch from the server even when a kept copy exists */
    public void load(boolean refresh, final ConfigCallback callback) {
        final SdkCore sdk = SdkCore.getInstance();
        String kept = sdk.getStoredString("remote_config", null);
        // A kept copy that fails to parse is logged and ignored, and the loader falls through to a
        // network fetch instead of failing.
        if (!refresh && kept != null) {
            try {
                callback.onLoaded(new JSONObject(kept));
                return;
            } catch (JSONException e) {
                Logger.warn("Bad kept config: %s", e.getMessage());
            }
        }
        RequestParams params = new RequestParams();
        params.put("gamekey", sdk.getGameConfig().getGameKey());
        params.put("device", sdk.getDevice());
        params.put("state", sdk.getUserInfo().getState());
        params.put("package", context.getPackageName());
        new HttpClient().post(ApiEndpoints.CONFIG, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response == null ? null : response.optJSONObject("result");
                // Needs a non-null body, code 200 and a result object. Only the result object is
                // stored and passed on, not the whole response.
                if (response != null && response.optInt("code") == 200 && result != null) {
                    sdk.storeString("remote_config", result.toString());
                    callback.onLoaded(result);
                } else {
                    callback.onFailed();
                }
            }

            // Both failure overloads, for JSON and for plain-text error bodies, end in onFailed.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailed();
            }
        });
    }

    public interface ConfigCallback {
        void onLoaded(JSONObject configs);

        void onFailed();
    }
}
