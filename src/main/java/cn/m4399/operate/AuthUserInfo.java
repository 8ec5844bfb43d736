/*
 * Real-name dialog config for the current user; all parsing is done by AuthDialogConfig.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 当前用户的实名认证弹窗配置（UserInfoFetcher 取得）。
 */
public class AuthUserInfo extends AuthDialogConfig {

    public AuthUserInfo(JSONObject json) {
        super(json);
    }
}
