package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PayNotifyRequest2 extends BaseRequest<String> {
    public PayNotifyRequest2(RequestParams params) {
        super("https://billing.example/sdk_pay_notify.php?ac=api", params);
    }

    @Override
    public String parseResponse(JSONObject json) {
        return json != null ? json.optString("url") : null;
    }

    public void onFinished(boolean b, int resultCode) {

    }
}
