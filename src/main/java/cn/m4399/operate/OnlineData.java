/*
 * Holds the value found under one key of a JSON result, or the whole result when that key is
 * absent.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** 按 key 取得的在线数据。 */
public class OnlineData {
    private Object value;

    public OnlineData parse(JSONObject result, String key) {
        value = result.has(key) ? result.opt(key) : result;
        return this;
    }

    @Override
    public String toString() {
        return "OnlineData{" + value + "}";
    }
}
