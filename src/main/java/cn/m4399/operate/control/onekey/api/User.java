/*
 * Session value object extending UserInfo, built by copying uid, both tokens and the register flag
 * from another UserInfo and read back through overriding getters.
 */
package cn.m4399.operate.control.onekey.api;

import android.text.TextUtils;

import cn.m4399.operate.UserInfo;

/**
 * 用户会话
 */
public final class User extends UserInfo {

    public static User fromUserInfo(UserInfo other) {
        User user = new User();
        user.uid = other.uid();
        user.accessToken = other.accessToken();
        user.refreshToken = other.refreshToken();
        user.register = other.register();
        return user;
    }

    @Override
    public String accessToken() {
        return accessToken;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null as empty, so a missing uid or either missing token makes
        // the session invalid; the register flag plays no part.
        return !(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(uid));
    }

    @Override
    public String refreshToken() {
        return refreshToken;
    }

    @Override
    public boolean register() {
        return register;
    }

    @Override
    public String uid() {
        return uid;
    }
}
