/*
 * Maps a URL to a known js action by prefix match, and falls back to None.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * 前端可使用的 js 动作
 */
public enum JsAction {
    None("none"),
    WapPay("js://wappay"),
    Update("js://update");

    private String prefix;

    JsAction(String prefix) {
        this.prefix = prefix;
    }

    public static JsAction fromUrl(String url) {
        JsAction jsAction = JsAction.None;

        if (!TextUtils.isEmpty(url)) {
            for (JsAction action : JsAction.values()) {
                if (url.startsWith(action.prefix)) {
                    jsAction = action;
                    break;
                }
            }
        }

        return jsAction;
    }
}
