/*
 * Builds an assist entry from JSON, holding a label, icon and launch scheme. The factory returns
 * an item only when its scheme passes the check below.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

public class AssistItem {

    /**
     * 文案
     */
    private String name;
    /**
     * 图标
     */
    private String icon;
    /**
     * 唤醒协议
     */
    private String scheme;

    /**
     * Returns null both for null input and for an item whose scheme is rejected. Callers must
     * therefore handle null even when the JSON is present. Missing fields default to empty
     * strings.
     */
    public static AssistItem fromJson(JSONObject json) {
        AssistItem item = null;
        if (json != null) {
            item = new AssistItem();
            item.name = json.optString("name", "");
            item.icon = json.optString("icon", "");
            item.scheme = json.optString("scheme", "");
            if (!item.isValidScheme()) {
                item = null;
            }
        }
        return item;
    }

    @Override
    public String toString() {
        return "AssistItem{" +
                "name='" + name + '\'' +
                ", ico='" + icon + '\'' +
                ", scheme='" + scheme + '\'' +
                '}';
    }

    /**
     * 有效性校验
     */
    private boolean isValidScheme() {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        if (scheme.startsWith("http://"))
            return true;
        if (scheme.startsWith("gamebox://") || scheme.startsWith("sdk://")) {
            return scheme.contains("action");
        }
        return false;
    }
}
