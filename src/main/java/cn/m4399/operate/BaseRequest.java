package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 支付服务的一次请求：地址、参数，以及如何把应答中的 data 变成结果。
 */
public abstract class BaseRequest<T> {
    final String url;
    final RequestParams params;

    public BaseRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    public abstract T parseResponse(JSONObject data);

    public void onFinish(boolean abort, int code) {
    }
}
