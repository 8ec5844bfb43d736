/*
 * Part of the stand-in server (stubs/server): the endpoints of the SDK's Core area — the game's base
 * info and remote config (known games only), the exchange of an old SDK's token for a session, the
 * session check (VALIDATE), daily statistics events (signature checked) and the game-box page.
 */
package cn.m4399.stub;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

final class CoreRoutes {

    static final String GAME_KEY = "40027";
    /** Other games it knows: one that checks for updates at start, one that adopted auto update. */
    static final String AUTO_CHECK_GAME_KEY = "40028", AUTO_UPDATE_GAME_KEY = "40029";

    static boolean known(String gameKey) {
        return GAME_KEY.equals(gameKey) || AUTO_CHECK_GAME_KEY.equals(gameKey) || AUTO_UPDATE_GAME_KEY.equals(gameKey);
    }
    private static final String API = "/openapiv2/";
    private static final String STAT_SIGN_KEY = "stat-2c9d41";

    static void register() {
        StubServer.route("*", API + "sdk-gameInfo.html", r -> {
            if (!known(r.param("gamekey"))) {
                return StubServer.Reply.json(Json.obj("code", 404, "message", "游戏不存在"));
            }
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj(
                    "game_key", r.param("gamekey"), "game_id", "5188", "client_id", "c40027", "channel", "",
                    "circle_id", "1024", "circle_url", "https://" + r.host + "/game/circle.html",
                    "forums_id", "77", "gift_id", "", "gift_url", "https://" + r.host + "/game/gift.html",
                    "strategy_id", "", "strategy_url", "https://" + r.host + "/game/strategy.html",
                    "coupon_url", "https://" + r.host + "/coupon/list.html",
                    "coupon_center_enabled", true, "coupon_center_target", "https://" + r.host + "/coupon/center.html",
                    "ping_fluent", 100, "ping_normal", 300, "ping_view_enabled", true,
                    "auto_update_adapted", AUTO_UPDATE_GAME_KEY.equals(r.param("gamekey")),
                    "auto_check_update", AUTO_CHECK_GAME_KEY.equals(r.param("gamekey")), "show_assist", true,
                    "share_enabled", true, "suid_enabled", false)));
        });
        StubServer.route("*", API + "sdk-config.html", r -> {
            if (!known(r.param("gamekey"))) {
                return StubServer.Reply.json(Json.obj("code", 404, "message", "游戏不存在"));
            }
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj(
                    "operate_config", Json.obj("heartbeat_time_interval", 60, "gamewatcher_time_interval", 5),
                    "pay_config", PayRoutes.payConfig())));
        });
        StubServer.route("*", API + "oauth-exchangeToken.html", r -> {
            Accounts.User user = Accounts.byLegacyToken(r.param("accessToken"));
            if (user == null) {
                return StubServer.Reply.json(Json.obj("code", 401, "message", "令牌无效"));
            }
            user.legacyToken = null;
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok",
                    "result", Accounts.issueSession(user).json()));
        });
        StubServer.route("*", API + "oauth-validate.html", r -> {
            String state = r.param("state");
            Accounts.User user = Accounts.bySession(state);
            if (user != null) {
                return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", user.json()));
            }
            String login = AccountRoutes.loginUrl(r.host), backup = AccountRoutes.backupLoginUrl(r.host);
            boolean none = state == null || state.isEmpty();
            return StubServer.Reply.json(Json.obj("code", none ? 607 : 608, "message", none ? "未登录" : "登录已失效",
                    "result", Json.obj("login_url", login, "login_url_backup", backup,
                            "login_url_phone", login + "&login_type=phone",
                            "login_url_backup_phone", backup + "&login_type=phone")));
        });
        StubServer.route("*", API + "stat-event.html", r -> {
            Map<String, String> values = new TreeMap<>(r.params);
            String sign = values.remove("sign"), time = values.remove("time");
            StringBuilder joined = new StringBuilder("/stat-event.html&" + time + "&" + STAT_SIGN_KEY);
            String sep = "&";
            for (Map.Entry<String, String> e : values.entrySet()) {
                joined.append(sep).append(e.getKey()).append('=').append(e.getValue());
            }
            boolean ok = sign != null && md5(joined.toString()).substring(10, 20).equals(sign);
            return StubServer.Reply.json(ok ? Json.obj("code", 200, "message", "ok")
                    : Json.obj("code", 403, "message", "签名错误"));
        });
        StubServer.route("*", "/gamebox/download.html", r -> StubServer.Reply.html(
                "<html><body><h3>游戏盒</h3><a href=\"https://" + r.host + "/gamebox/gamebox.apk\">下载</a></body></html>"));
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private CoreRoutes() {
    }
}
