/*
 * Requests the current announcement with a GET that carries the session state and the game key,
 * and maps the JSON reply onto FetchCallback. A reply with code 200 and a result object is parsed
 * and passed to onLoaded. Code 10605 goes to onError with that code, and HTTP failures go to
 * onError with the HTTP status. Any other reply triggers no callback, so the caller hears nothing.
 */
package cn.m4399.operate.control.initilize;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.SdkCore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class AnnouncementFetcher {
    private static String noticeUrl = ApiEndpoints.BASE_URL + "openapiv2/complaint-notice.html";

    public static void fetch(final FetchCallback callback) {
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        String state = SdkCore.getInstance().getSession().getState();
        String gamekey = SdkCore.getInstance().getGameConfig().getGameKey();
        params.add("state", state);
        params.add("gamekey", gamekey);
        client.get(noticeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError(statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  org.json.JSONObject response) {
                int code = response.optInt("code");
                JSONObject jsonObject = response.optJSONObject("result");
                // Example: {code:200, result:{id:5,...}} reaches onLoaded, while {code:200} with
                // no result matches neither branch.
                if (code == 200 && jsonObject != null) {
                    Announcement announcement = new Announcement();
                    announcement.parse(jsonObject);
                    callback.onLoaded(announcement);
                } else if (code == 10605) {
                    callback.onError(code);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Failures whose body is not JSON arrive in this overload instead of the
                // JSONObject one.
                callback.onError(statusCode);
            }
        });
    }

    public interface FetchCallback {
        void onLoaded(Announcement announcement);

        void onError(int code);
    }
}
