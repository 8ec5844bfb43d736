/*
 * Tells the server that the user closed a notice, sending the session state, game key and notice
 * id as GET parameters. The callback fires only when the reply's code is 200. Since no failure
 * handler is overridden, failures and other codes produce no callback.
 */
package cn.m4399.operate.control.initilize;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.SdkCore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class CloseNoticeApi {
    private static String closeUrl = ApiEndpoints.BASE_URL + "openapiv2/complaint-closeNotice.html";

    public static void closeNotice(final CloseCallback callback, int noticeId) {
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        String state = SdkCore.getInstance().getSession().getState();
        String gamekey = SdkCore.getInstance().getGameConfig().getGameKey();
        params.add("state", state);
        params.add("gamekey", gamekey);
        // The id is sent as its decimal string, so 42 becomes "42".
        params.add("nid", String.valueOf(noticeId));
        client.get(closeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  org.json.JSONObject response) {
                int code = response.optInt("code");
                if (code == 200) {
                    callback.onClosed();
                }
            }
        });
    }

    public interface CloseCallback {
        void onClosed();
    }
}
