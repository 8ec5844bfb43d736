/*
 * Request for a payment notification call whose parsed result is the response's data object
 * itself, with no further mapping.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PayNotifyRequest extends BaseRequest<JSONObject> {

    /**
     * Uses a fixed default endpoint; the second constructor lets the caller supply the URL.
     */
    public PayNotifyRequest(RequestParams params) {
        super("https://pay.vendor.example/sdk_pay_notify.php?ac=api", params);

    }

    public PayNotifyRequest(String url, RequestParams params) {
        super(url, params);
    }

    @Override
    public JSONObject parseResponse(JSONObject dataJsonObject) {
        // 直接把返回的 data 字段返回
        return dataJsonObject;
    }

    /**
     * No finish handling: abort and code are ignored.
     */
    @Override
    public void onFinish(boolean abort, int code) {
    }
}
