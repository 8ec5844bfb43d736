/*
 * Immutable entry describing one account offered during multi-account negotiation; the five
 * strings are fixed at construction and read back through same-named accessors. Calling onSelected
 * passes this object to the OneKeyLoginManager singleton through selectCandidate.
 */
package cn.m4399.operate.control.onekey.api;

import cn.m4399.operate.OneKeyLoginManager;

/**
 * 多账号条目，见 {@link AccountNegotiation#onMultiAccount(String, java.util.List)}。
 */
public class AccountCandidate {

    private final String uid;
    private final String username;
    private final String nick;
    private final String loginTime;
    private final String avatar;

    public AccountCandidate(String uid, String username, String nick, String loginTime, String avatar) {
        this.uid = uid;
        this.username = username;
        this.nick = nick;
        this.loginTime = loginTime;
        this.avatar = avatar;
    }

    public String avatar() {
        return avatar;
    }

    public String loginTime() {
        return loginTime;
    }

    public String nick() {
        return nick;
    }

    /**
     * Meant to be called once the user picks this entry from the list handed to onMultiAccount.
     */
    public void onSelected() {
        OneKeyLoginManager.getInstance().selectCandidate(this);
    }

    public String uid() {
        return uid;
    }

    public String username() {
        return username;
    }
}
