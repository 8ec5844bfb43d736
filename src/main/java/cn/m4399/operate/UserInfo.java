/*
 * Keeps the current session as one JSONObject, data, and mirrors uid, tokens and captcha type into
 * fields. apply swaps in a whole object and re-reads those fields. set puts a single key and saves
 * at once, and save writes data as a string under "user_info" in SdkCore's store. update replaces
 * everything, restore merges keys first, and refresh re-reads the store, so changes made elsewhere
 * show up only after refresh. Getters without a field of their own read straight from data.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前会话的用户（SdkCore 的 getUserInfo/getUser/getSession/getAccount/getCurrentUser/getAccountInfo），
 * 以 JSON 保存在 SdkCore 的存储里，进程重启后仍在。
 */
public class UserInfo {
    /**
     * Store key shared by load and save; other code reading the same key sees this JSON.
     */
    private static final String KEY = "user_info";

    /**
     * The three session strings are set only by apply, so they change with update, restore,
     * clearSession and refresh, never through set.
     */
    protected String uid = "";
    protected String accessToken = "";
    protected String refreshToken = "";
    protected boolean register;
    /**
     * Every persisted value lives here; the fields above are copies taken by apply.
     */
    private JSONObject data = new JSONObject();
    /**
     * -1 means none. setCaptchaType changes only this field, so the next apply or refresh resets
     * it from stored captcha_type.
     */
    private int captchaType = -1;
    /**
     * In memory only; never written to the store.
     */
    private boolean statusRead;

    /** Reads the session kept in SdkCore's store. */
    public static UserInfo load() {
        UserInfo info = new UserInfo();
        try {
            // A missing entry reads as "{}", which yields an empty session rather than an error.
            info.apply(new JSONObject(SdkCore.getInstance().getStoredString(KEY, "{}")));
        } catch (JSONException e) {
            // Unparseable stored text leaves the defaults in place; the bad text is not
            // overwritten until the next save.
            Logger.warn("Bad stored user info: %s", e.getMessage());
        }
        return info;
    }

    private void apply(JSONObject values) {
        // Replaces the reference, so keys absent from values are dropped, not kept.
        data = values;
        uid = values.optString("uid");
        accessToken = values.optString("access_token");
        refreshToken = values.optString("refresh_token");
        captchaType = values.optInt("captcha_type", -1);
    }

    private void set(String key, Object value) {
        try {
            // The store is written whether or not the put succeeded.
            data.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e.getMessage());
        }
        save();
    }

    private void save() {
        SdkCore.getInstance().storeString(KEY, data.toString());
    }

    /** Takes the user the server answered (VALIDATE and the login results). */
    public UserInfo update(JSONObject result) {
        // Full replacement: keys set earlier by set, such as account_type or phone_bound, are gone
        // unless result carries them.
        apply(result);
        save();
        return this;
    }

    public UserInfo update(JSONObject result, String accountType) {
        // Two store writes: the replaced session first, then again with account_type added.
        update(result);
        set("account_type", accountType);
        return this;
    }

    /** Takes a session from an exchanged token; fields it does not carry stay. */
    public void restore(JSONObject result) {
        // Merge: for data {uid:1, state:a} and result {state:b}, data becomes {uid:1, state:b}.
        for (java.util.Iterator<String> keys = result.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                data.put(key, result.opt(key));
            } catch (JSONException e) {
                Logger.warn(e.getMessage());
            }
        }
        // Re-runs apply on the merged object so the mirrored fields follow it, then saves.
        update(data);
    }

    public void clearSession() {
        // Leaves uid and state empty, so isValid turns false and the store holds "{}".
        update(new JSONObject());
    }

    public void clear() {
        clearSession();
    }

    public String buildFullJson() {
        return data.toString();
    }

    public String uid() {
        return uid;
    }

    public String accessToken() {
        return accessToken;
    }

    public String refreshToken() {
        return refreshToken;
    }

    public boolean register() {
        return register;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return getUid();
    }

    public String getSuid() {
        return data.optString("suid");
    }

    public String getState() {
        return data.optString("state");
    }

    public String getSessionId() {
        return getState();
    }

    public String getKey() {
        return getUid();
    }

    /** The session the platform's own servers take as "token" (the pay order and balance requests). */
    public String getToken() {
        return getState();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUsername() {
        return data.optString("username");
    }

    public String getUserName() {
        return getUsername();
    }

    public String getNickname() {
        return data.optString("nickname");
    }

    public String getAvatarUrl() {
        return data.optString("avatar");
    }

    public String getPhone() {
        return data.optString("phone");
    }

    public String getGreeting() {
        return data.optString("greeting");
    }

    public String getServiceQq() {
        return data.optString("service_qq");
    }

    public String getLoginUrl() {
        return data.optString("login_url");
    }

    public String getBackup() {
        return data.optString("login_url_backup");
    }

    /**
     * Missing keys read as false, as in isActivated and isIdCheckedReal.
     */
    public boolean isInternational() {
        return data.optBoolean("international");
    }

    public boolean isActivated() {
        return data.optBoolean("activated");
    }

    public void setActivated(boolean activated) {
        set("activated", activated);
    }

    public int getActivationStatus() {
        return data.optInt("activation_status");
    }

    public int getVipState() {
        return data.optInt("vip_state");
    }

    public int getStatus() {
        return data.optInt("status");
    }

    public boolean isStatusRead() {
        return statusRead;
    }

    public void setStatusRead(boolean read) {
        statusRead = read;
    }

    public void setAlertClosed(int closed) {
        set("alert_closed", closed);
    }

    public boolean isAlertClosed() {
        // Only 1 counts as closed; setAlertClosed stores whatever int it gets.
        return data.optInt("alert_closed") == 1;
    }

    public int getPhoneBound() {
        return data.optInt("phone_bound");
    }

    public void setPhoneBound(int bound) {
        set("phone_bound", bound);
    }

    public int getBindState() {
        return data.optInt("idcard_state");
    }

    public void setIdcardState(int state) {
        set("idcard_state", state);
    }

    public void setIdCheckedReal(boolean checked) {
        set("id_checked_real", checked);
    }

    public boolean isIdCheckedReal() {
        return data.optBoolean("id_checked_real");
    }

    public void setIdcardEditable(boolean editable) {
        set("idcard_editable", editable);
    }

    public int getCaptchaType() {
        return captchaType;
    }

    public void setCaptchaType(int type) {
        captchaType = type;
    }

    public String getCaptchaInfo() {
        return data.optString("captcha_info");
    }

    /** Re-reads the session kept in SdkCore's store (another screen may have changed it). */
    public void refresh() {
        // load builds a separate instance from the store; only its data is taken, so statusRead
        // stays as it was.
        apply(load().data);
    }

    // A new switch through the game box clears the mark left by a failed one.
    public void prepareSwitch() {
        cn.m4399.operate.control.accountcenter.AccountCenterState.setSwitchFailed(false);
    }

    public void setServer(String server) {
        set("server", server);
    }

    public boolean isValid() {
        // Needs both a uid and a state; a uid alone is not a usable session.
        return !StringUtils.isEmpty(uid) && !StringUtils.isEmpty(getState());
    }

    public User toUser() {
        // A fresh User built from the current values each call; later changes here do not reach
        // it.
        return new User(uid, getSuid(), getUsername(), getNickname(), getState(), isActivated(), getPhoneBound(),
                getPhone(), getVipState(), isIdCheckedReal(), data.optInt("idcard_state"), data.optBoolean("idcard_editable"));
    }

    @Override
    public User clone() {
        return toUser();
    }

    /** ConfigSource 以会话为传输：在后台发出网关请求。 */
    public java.util.concurrent.Future<GatewayResponse> execute(HttpRequestBuilder request) {
        // Runs the request on HttpRequestBuilder's shared EXECUTOR; the Future completes when the
        // request has run.
        return HttpRequestBuilder.EXECUTOR.submit(request);
    }

    @Override
    public String toString() {
        return "UserInfo" + data;
    }
}
