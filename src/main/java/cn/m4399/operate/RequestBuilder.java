/*
 * Base for request builders. Subclasses produce the parameter JSON, and createParams starts that
 * object with its "type" and "method" fields.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/** 请求参数的构建：子类给出参数体，createParams 生成带 type 与 method 的参数。 */
public abstract class RequestBuilder {
    protected abstract JSONObject buildParams() throws JSONException;

    protected static JSONObject createParams(String type, String method) throws JSONException {
        // For example type "user" and method "info" give {"type":"user","method":"info"}; put
        // returns the same object, which lets the calls chain.
        return new JSONObject().put("type", type).put("method", method);
    }
}
