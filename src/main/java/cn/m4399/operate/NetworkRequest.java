/*
 * Posts form parameters to a URL asynchronously and reports each outcome to one RequestCallback as
 * an ApiResult. A success with a JSON body gives code 0 and the body's "result" object. A missing
 * body or a failure that is not a timeout gives code 2 with the no-network message, and a timeout
 * gives code 5. buildParams() prepares the shared device, udid and uid parameters that callers
 * pass to requestData().
 */
package cn.m4399.operate;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetworkRequest {

    private RequestCallback listener;

    /**
     * The listener is called directly for every outcome, so it has to be non-null.
     */
    public NetworkRequest(Context context, RequestCallback listener) {
        this.listener = listener;
    }

    public void requestData(String url, RequestParams params) {
        // Each request uses a new client with a 30-second timeout.
        AsyncHttpClient client = new HttpClient();
        client.setTimeout(30 * 1000);
        // Both onFailure overloads, for a JSON error body and for a string body, go through
        // notifyFailure.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                notifyFailure(statusCode, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.log("requestData, onSuccess: [ statusCode="
                        + statusCode + ", response=" + response + "]");
                if (response != null) {
                    // A body without "result" still yields code 0, with null data.
                    JSONObject resultObject = response.optJSONObject("result");
                    listener.onResult(new ApiResult(0, resultObject, ""));
                } else {
                    listener.onResult(new ApiResult(2, null, ResourceUtils.getString("m4399_rec_result_no_network")));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String string, Throwable throwable) {
                super.onFailure(statusCode, headers, string, throwable);
                notifyFailure(statusCode, throwable);
            }
        });
    }

    private void notifyFailure(int code, Throwable throwable) {
        // 请求超时，返回状态码为 0
        if (code == 0 && throwable != null && throwable.toString().toLowerCase().contains("timeout")) {
            listener.onResult(new ApiResult(
                    5, null, ResourceUtils.getString("m4399_ope_network_timeout")));
        } else {
            listener.onResult(new ApiResult(
                    2, null, ResourceUtils.getString("m4399_rec_result_no_network")));
        }
    }

    /**
     * Values are read from SdkCore each time this is called, so they reflect the current device
     * and user.
     */
    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("udid", SdkCore.getInstance().getDeviceInfo().getUdid());
        params.put("uid", SdkCore.getInstance().getUserInfo().getUid());

        return params;
    }

    public interface RequestCallback {
        void onResult(ApiResult result);
    }
}
