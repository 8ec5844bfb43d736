/*
 * Part of the stand-in server (stubs/server): the platform's user accounts and the sessions it
 * issued. A session is a random state token bound to one user; a user holds one session at a time.
 * A few users are seeded; other areas add what they need.
 */
package cn.m4399.stub;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {

    static final class User {
        final String uid;
        final String username;
        final String password;
        String nickname;
        String greeting;
        String suid;
        String state = "";
        String accessToken = "";
        String phone = "";
        String legacyToken;
        boolean activated = true;
        boolean adult = true;
        boolean idCheckedReal = true;
        int idcardState = 3;
        boolean idcardEditable;
        boolean international;
        int phoneBound;
        int vipState;
        int captchaType = -1;
        String captchaInfo = "";
        String serviceQq = "";

        User(String uid, String username, String password, String nickname) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.nickname = nickname;
            this.greeting = nickname + "，欢迎回来";
            this.suid = "s" + uid;
        }

        /** The user as the SDK's UserInfo reads it (VALIDATE result, login results). */
        Map<String, Object> json() {
            return Json.obj("uid", uid, "suid", suid, "state", state, "access_token", accessToken,
                    "username", username, "nickname", nickname, "greeting", greeting, "phone", phone,
                    "activated", activated, "vip_state", vipState, "phone_bound", phoneBound,
                    "id_checked_real", idCheckedReal, "idcard_state", idcardState, "idcard_editable", idcardEditable,
                    "international", international, "adult", adult, "service_qq", serviceQq,
                    "captcha_type", captchaType, "captcha_info", captchaInfo);
        }
    }

    /**
     * Accounts and sessions exist only in these in-memory maps, so every sign-in, activation and
     * binding is gone when the stub server stops, whereas the platform keeps its accounts.
     */
    private static final Map<String, User> BY_NAME = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_UID = new ConcurrentHashMap<>();
    private static final Map<String, User> SESSIONS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        User player = add(new User("100001", "player", "123456", "玩家一号"));
        player.phoneBound = 1;
        player.legacyToken = "0f3c9a7be21d4c58a6e0b19d72f4e835";
        User minor = add(new User("100002", "minor", "123456", "小玩家"));
        minor.adult = false;
        minor.idcardState = 2;
        User fresh = add(new User("100003", "newbie", "123456", "新玩家"));
        fresh.activated = false;
        fresh.idCheckedReal = false;
        fresh.idcardState = 0;
        fresh.idcardEditable = true;
        User vip = add(new User("100004", "vip", "123456", "大会员"));
        vip.vipState = 2;
        vip.serviceQq = "800040027";
    }

    static User add(User user) {
        BY_NAME.put(user.username, user);
        BY_UID.put(user.uid, user);
        return user;
    }

    static User byName(String username) {
        return username == null ? null : BY_NAME.get(username);
    }

    static User byUid(String uid) {
        return uid == null ? null : BY_UID.get(uid);
    }

    /** Checks the password and issues a new session for the user; null when they do not match. */
    static User signIn(String username, String password) {
        User user = byName(username);
        if (user == null || !user.password.equals(password)) {
            return null;
        }
        return issueSession(user);
    }

    static User issueSession(User user) {
        endSession(user.state);
        user.state = token();
        user.accessToken = token();
        SESSIONS.put(user.state, user);
        return user;
    }

    /** The user an old SDK version's access token belonged to. */
    static User byLegacyToken(String token) {
        for (User user : BY_UID.values()) {
            if (token != null && token.equals(user.legacyToken)) {
                return user;
            }
        }
        return null;
    }

    static User bySession(String state) {
        return state == null ? null : SESSIONS.get(state);
    }

    static void endSession(String state) {
        User user = state == null ? null : SESSIONS.remove(state);
        if (user != null) {
            user.state = "";
            user.accessToken = "";
        }
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private Accounts() {
    }
}
