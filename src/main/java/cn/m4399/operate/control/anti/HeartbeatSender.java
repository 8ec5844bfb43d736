/*
 * Sends one anti-addiction heartbeat as an HTTP GET and turns the reply into an AntiCode plus
 * either a result object or a message. HeartbeatRequest is a small builder for the url, query
 * params and callback. send does nothing unless both the url and the callback are set. The
 * JSON-object failure overload reports JSON_ERR, the string failure overload reports NETWORK_ERR,
 * and a parsed reply without a result object goes to onError with the server's own code.
 */
package cn.m4399.operate.control.anti;

import android.text.TextUtils;

import cn.m4399.operate.HttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

class HeartbeatSender {
    private final HttpClient client = new HttpClient();

    void send(final HeartbeatRequest request) {
        // Without a url or a callback the request is dropped silently, and no callback fires.
        if (TextUtils.isEmpty(request.url) || request.callback == null) {
            return;
        }
        client.get(request.url, request.params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // The exception's message is passed on as msg.
                request.callback.onError(AntiCode.JSON_ERR, throwable.getMessage());
                AntiLog.log("heartbeart request %s", errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                AntiLog.log("heartbeart request %s", response);
                // Codes outside the known set arrive as OTHER, and a missing code field reads as
                // 0, which is also OTHER.
                AntiCode code = AntiCode.fromCode(response.optInt("code"));
                String msg = response.optString("message");
                JSONObject result = response.optJSONObject("result");
                // A reply without a result object is treated as an error even when the code is
                // 200, and it carries the server's message.
                if (result == null) {
                    request.callback.onError(code, msg);
                } else {
                    request.callback.onData(code, result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AntiLog.log("heartbeart request %s", responseString);
                request.callback.onError(AntiCode.NETWORK_ERR, responseString);
            }
        });
    }

    interface HeartbeatCallback {
        void onError(AntiCode e, String msg);

        void onData(AntiCode e, JSONObject result);
    }

    /**
     * Each setter returns this so a request can be built in one chain; params start empty.
     */
    static class HeartbeatRequest {
        private String url;
        private HeartbeatCallback callback;
        private RequestParams params;

        HeartbeatRequest() {
            params = new RequestParams();
        }

        HeartbeatRequest setUrl(String url) {
            this.url = url;
            return this;
        }

        HeartbeatRequest addLongParam(String key, long value) {
            this.params.put(key, value);
            return this;
        }

        HeartbeatRequest addStringParam(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        HeartbeatRequest setCallback(HeartbeatCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
