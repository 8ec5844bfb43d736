/*
 * parseJson fills name, leaves it unchanged for null JSON, and returns this.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 配置中带名字的一项，如弹窗的按钮
 */
public class NamedItem {
    private String name;

    public NamedItem parseJson(JSONObject json) {
        if (json != null) {
            name = json.optString("name");
        }
        return this;
    }
}
