/*
 * Reads the token-exchange JSON into the inherited UserInfo fields, plus desensitizedPhone and a
 * list of account candidates.
 */
package cn.m4399.operate;

import cn.m4399.operate.control.onekey.api.AccountCandidate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's answer to a one-key token exchange: the account's tokens, or the accounts of the phone.
 */
public class LoginResponse extends UserInfo {
    public final String desensitizedPhone;
    public final List<AccountCandidate> candidates = new ArrayList<>();

    public LoginResponse(JSONObject json) {
        // Missing keys leave these fields as "" or false.
        uid = json.optString("uid");
        accessToken = json.optString("accessToken");
        refreshToken = json.optString("refreshToken");
        register = json.optBoolean("register");
        desensitizedPhone = json.optString("desensitizedPhone");
        JSONArray array = json.optJSONArray("candidates");
        // A missing candidates array leaves the list empty. Each entry passes uid, username, nick,
        // loginTime and avatar, in that order, to the AccountCandidate constructor.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            candidates.add(new AccountCandidate(c.optString("uid"), c.optString("username"), c.optString("nick"),
                    c.optString("loginTime"), c.optString("avatar")));
        }
    }
}
