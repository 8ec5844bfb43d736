/*
 * Base for requests that carry either a URL with form params or a gateway RPC description (method,
 * id, operation type, body, content type, gzip flag). parseResponse() and call() return null, and
 * onFinish() does nothing, unless a subclass overrides them.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 支付服务的一次请求：地址、参数，以及如何把应答中的 data 变成结果。
 * 网关 RPC 的一次调用（方法、序号、操作类型、请求体）也以它为基类，由 call() 执行。
 */
public abstract class BaseRequest<T> {
    final String url;
    final RequestParams params;
    protected Method method;
    protected int id;
    protected String operationType;
    protected byte[] data;
    protected String contentType;
    protected boolean enableGzip;

    public BaseRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    protected BaseRequest(Method method, int id, String operationType, byte[] data, String contentType, boolean enableGzip) {
        // Chains to the URL constructor with nulls so that the final url and params fields are
        // assigned exactly once.
        this(null, null);
        this.method = method;
        this.id = id;
        this.operationType = operationType;
        this.data = data;
        this.contentType = contentType;
        this.enableGzip = enableGzip;
    }

    public T parseResponse(JSONObject data) {
        return null;
    }

    public Object call() {
        return null;
    }

    public void onFinish(boolean abort, int code) {
    }
}
