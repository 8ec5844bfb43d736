/*
 * Request to the pay-notify endpoint whose parsed result is the "url" string.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class WebPayNotifyRequest extends BaseRequest<String> {
    public WebPayNotifyRequest(RequestParams params) {
        super("https://billing.example/sdk_pay_notify.php?ac=api", params);
    }

    @Override
    public String parseResponse(JSONObject json) {
        // A null body gives null; a body without "url" gives optString's default rather than null.
        return json != null ? json.optString("url") : null;
    }

    public void onFinished(boolean abort, int resultCode) {

    }
}
