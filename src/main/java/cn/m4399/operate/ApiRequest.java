/*
 * Posts the given params once as form fields and turns the platform's JSON answer into a Result
 * for the callback. Each instance has its own HttpClient, and handler builds the response handler
 * that send passes to it. Failures that carry no code of their own use 3 and fall back to a stock
 * error message.
 */
package cn.m4399.operate;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Map;

/**
 * A platform request whose answer is {code, message, result}; the result object becomes a T through
 * T's JSONObject constructor. A failed request or an answer without a result is a failed Result.
 */
public class ApiRequest<T> {
    final String url;
    private final Map<String, String> params;
    private final Class<T> type;
    private final ResultCallback<T> callback;
    final HttpClient httpClient = new HttpClient();

    public ApiRequest(String url, Map<String, String> params, Class<T> type, ResultCallback<T> callback) {
        this.url = url;
        this.params = params;
        this.type = type;
        this.callback = callback;
    }

    public void send() {
        httpClient.post(url, new RequestParams(params), handler());
    }

    JsonHttpResponseHandler handler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response == null ? null : response.optJSONObject("result");
                if (result == null) {
                    // No result object: the server's code and message are kept when present, e.g.
                    // {code: 100, message: "busy"} gives Result(100, false, "busy"); a null body
                    // gives code 3 and the stock message.
                    failed(response == null ? 3L : response.optLong("code", 3L),
                            response == null ? null : response.optString("message", null));
                    return;
                }
                try {
                    // T needs a public constructor taking one JSONObject; if it is missing or
                    // throws, the catch turns that into code 3 with the exception text as the
                    // message.
                    T data = type.getConstructor(JSONObject.class).newInstance(result);
                    // Success is set true whenever a result object was parsed, whatever the code
                    // value is.
                    callback.onResult(new Result<>(response.optLong("code"), true, response.optString("message"), data));
                } catch (Exception e) {
                    failed(3L, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network errors and bodies that are not JSON both end as code 3 with the stock
                // message.
                failed(3L, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed(3L, null);
            }
        };
    }

    /**
     * A null message is replaced by the m4399_login_error_normal string resource.
     */
    private void failed(long code, String message) {
        callback.onResult(new Result<T>(code, false, message != null ? message
                : ResourceUtils.getString("m4399_login_error_normal")));
    }
}
