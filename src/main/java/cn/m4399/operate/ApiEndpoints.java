/*
 * Central table of the platform's request URLs, built by appending paths to one base host, plus
 * the signing keys of some of them. Most endpoints sit under the API prefix, a few paths hang
 * directly off the base, and the update check uses its own host. Several constants hold the same
 * value under another name, so callers may reach one address through either. The constants are
 * computed once at class load; signKeys is filled by the static block right after.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台接口地址。
 */
public class ApiEndpoints {
    public static final String BASE_URL = "https://api.sdk-host.example/";
    /**
     * DEFAULT and baseUrl are the same string as BASE_URL under other names.
     */
    public static final String DEFAULT = BASE_URL;
    public static final String baseUrl = BASE_URL;
    /**
     * Prefix for most endpoints; each constant built from it is the base, this path segment and
     * its own file name.
     */
    private static final String API = BASE_URL + "openapiv2/";

    public static final String GAME_INFO = API + "sdk-gameInfo.html";
    public static final String CONFIG = API + "sdk-config.html";
    public static final String GAME_BOX_URL = BASE_URL + "gamebox/download.html";

    public static final String VALIDATE = API + "oauth-validate.html";
    public static final String EXCHANGE_TOKEN = API + "oauth-exchangeToken.html";
    public static final String LOGOUT = API + "oauth-logout.html";
    public static final String SWITCH_USER_URL = API + "oauth-switchUser.html";
    public static final String ACTIVATE_GAME = API + "user-activate.html";
    /**
     * Lies outside the API prefix, directly under the base host, like GAME_BOX_URL.
     */
    public static final String GET_ACTIVATION_CODE_URL = BASE_URL + "activation/code.html";
    public static final String BIND_ID = API + "user-bindId.html";
    public static final String PIC_CODE = API + "phone-picCode.html";
    public static final String SMS_CODE = API + "phone-smsCode.html";
    public static final String BIND_PHONE = API + "phone-bind.html";
    public static final String CHECK_PHONE_BIND_STATE = API + "phone-bindState.html";
    public static final String PERSONAL_INFO = API + "user-personalInfo.html";
    public static final String SUBMIT_PERSONAL_INFO = API + "user-submitPersonalInfo.html";
    public static final String URL_CLOSE_ALERT = API + "service-closeAlert.html";
    public static final String POPUP_CONFIG = API + "sdk-popupConfig.html";
    public static final String AUTH_CONFIG = API + "user-authConfig.html";
    public static final String INDEX_URL = API + "usercenter-index.html";
    public static final String ONLINE_DATA = API + "sdk-onlineData.html";

    public static final String CAPTCHA_CHECK_URL = API + "captcha-check.html";
    public static final String CAPTCHA_TOKEN_URL = API + "captcha-token.html";
    public static final String SMS_CAPTCHA_CHECK = API + "captcha-smsCheck.html";
    public static final String CAPTCHA_TOKEN_VALIDATE_URL = API + "captcha-tokenValidate.html";

    public static final String COUPON_QUERY = API + "coupon-query.html";
    public static final String COUPON_LOCK = API + "coupon-lock.html";
    public static final String COUPON_UNLOCK = API + "coupon-unlock.html";
    public static final String delayCouponUrl = API + "coupon-delay.html";

    /**
     * The only full literal URL here: it uses a separate host, so changing BASE_URL does not move
     * it.
     */
    public static final String CHECK_UPDATE = "https://cdn.sdk-host.example/openapiv2/sdk-checkUpdate.html";
    public static final String STATISTICS_URL = API + "stat-event.html";
    public static final String reportUrl = API + "stat-appState.html";
    public static final String HEARTBEAT_URL = API + "stat-heartbeat.html";
    public static final String BACKGROUND_URL = API + "stat-background.html";
    public static final String EVENT_URL = API + "stat-log.html";

    /**
     * FEEDBACK_URL, MESSAGE_HOST and MESSAGE_CENTER_URL are one address, each paired with a
     * different name or path string.
     */
    public static final String FEEDBACK_URL = API + "link-resolve.html";
    public static final String FEEDBACK_NAME = "feedback";
    public static final String MESSAGE_HOST = FEEDBACK_URL;
    public static final String MESSAGE_PATH = "message";
    public static final String MESSAGE_CENTER_URL = FEEDBACK_URL;
    public static final String MESSAGE_CENTER_PATH = "message_center";
    public static final String MESSAGE_CHECK = API + "message-check.html";

    /**
     * Keyed by the full URL string, so a lookup must pass exactly one of these constants; any
     * other URL, including one with a query appended, gets null. The map is static and mutable,
     * shared by every caller.
     */
    public static final Map<String, String> signKeys = new HashMap<String, String>();

    static {
        // Only four endpoints have an entry; every other endpoint has no key here.
        signKeys.put(STATISTICS_URL, "stat-2c9d41");
        signKeys.put(delayCouponUrl, "coupon-7e18a3");
        signKeys.put(COUPON_LOCK, "coupon-lock-5b2e07");
        signKeys.put(COUPON_UNLOCK, "coupon-unlock-91c4d3");
    }
}
