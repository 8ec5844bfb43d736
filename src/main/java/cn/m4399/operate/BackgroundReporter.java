/*
 * Posts the device id and the current time to the background statistics endpoint and only logs the
 * answer.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 游戏切到后台时上报
 */
public class BackgroundReporter {

    public void report() {
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        // Unix time in seconds, e.g. 12,345 ms becomes "12".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // SyncHttpClient runs the request on the calling thread and blocks it until the response,
        // so report must not run on the main thread.
        new SyncHttpClient().post(ApiEndpoints.BACKGROUND_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.debug("background reported: %s", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug("background report failed: %s", throwable);
            }
        });
    }
}
