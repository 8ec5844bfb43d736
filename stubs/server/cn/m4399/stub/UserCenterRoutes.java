/*
 * Part of the stand-in server (stubs/server): the endpoints of the SDK's UserCenter area — the user
 * center's home page (for the signed-in user), switching to the account the game box hands over
 * (a game-box refresh token; users new to this game must first be synced), the link resolving for
 * the feedback / message pages, the unread message count, and the web pages those links lead to.
 */
package cn.m4399.stub;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class UserCenterRoutes {

    private static final String API = "/openapiv2/";
    /** Refresh tokens the game box got for its signed-in user. */
    private static final Map<String, Accounts.User> BOX_TOKENS = new ConcurrentHashMap<>();
    /** Users who have played this game; others must be synced before a switch. */
    private static final Set<String> SYNCED = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> UNREAD = new ConcurrentHashMap<>();

    static {
        SYNCED.addAll(Arrays.asList("100001", "100002", "100004"));
        UNREAD.put("100001", 2);
    }

    static void register() {
        StubServer.route("*", API + "usercenter-index.html", r -> {
            Accounts.User user = Accounts.byUid(r.param("uid"));
            if (user == null || user.state.isEmpty()) {
                return StubServer.Reply.json(Json.obj("code", 608, "message", "登录已失效"));
            }
            String web = "https://" + r.host + "/web/";
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj(
                    "enter_config", Json.obj(
                            "circle", Json.obj("icon", "", "package", "com.m4399.gamecenter.action.ZONE_TOPIC",
                                    "url", web + "circle.html"),
                            "strategy", Json.obj("icon", "", "package", "", "url", web + "strategy.html"),
                            "coupon", Json.obj("icon", ""),
                            "feedback", Json.obj("icon", ""),
                            "service", Json.obj("icon", "")),
                    "vedio_list", Arrays.asList(
                            Json.obj("name", "新手入门", "picture_url", "", "link", web + "video-1.html"),
                            Json.obj("name", "高手进阶", "picture_url", "", "link", web + "video-2.html")),
                    "recommend_list", Arrays.asList(
                            Json.obj("name", "同类游戏A", "picture_url", "", "url", web + "game-a.html"),
                            Json.obj("name", "同类游戏B", "picture_url", "", "url", web + "game-b.html")),
                    "recommend_reason", user.nickname + "，玩过这个游戏的人也在玩",
                    "more_videos_url", web + "videos.html", "more_games_url", web + "games.html",
                    "gift_content", "gamebox://open?action=com.m4399.gamecenter.action.GAME_DETAILS",
                    "gift_desc", web + "gift.html", "website_url", web + "site.html",
                    "circle_threads", Arrays.asList(
                            Json.obj("title", user.nickname + " 的圈子动态", "url", web + "thread-1.html")))));
        });
        // The game box signs its user in and keeps a refresh token (the box itself is outside the SDK).
        StubServer.route("*", "/stub/gamebox/sign-in", r -> {
            Accounts.User user = Accounts.byName(r.param("username"));
            if (user == null || !user.password.equals(r.param("password"))) {
                return StubServer.Reply.json(Json.obj("code", 401, "message", "用户名或密码错误"));
            }
            String token = UUID.randomUUID().toString();
            BOX_TOKENS.put(token, user);
            return StubServer.Reply.json(Json.obj("code", 200, "refresh_token", token, "uid", user.uid));
        });
        StubServer.route("*", API + "oauth-switchUser.html", r -> {
            Accounts.User user = BOX_TOKENS.remove(String.valueOf(r.param("refresh_token")));
            if (user == null) {
                return StubServer.Reply.json(Json.obj("code", 401, "message", "授权已过期，请重新登录游戏盒"));
            }
            Accounts.issueSession(user);
            if (!SYNCED.contains(user.uid)) {
                return StubServer.Reply.json(Json.obj("code", 10219, "message", "账号未同步", "result", Json.obj(
                        "user", user.json(), "config", Json.obj("message", user.username + " 还未玩过本游戏，是否同步游戏账号？",
                                "sync_url", "https://" + r.host + API + "oauth-syncUser.html"))));
            }
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", user.json()));
        });
        StubServer.route("*", API + "oauth-syncUser.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null || !user.uid.equals(r.param("uid"))) {
                return StubServer.Reply.json(Json.obj("code", 608, "message", "登录已失效"));
            }
            SYNCED.add(user.uid);
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", user.json()));
        });
        StubServer.route("*", API + "link-resolve.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) {
                return StubServer.Reply.json(Json.obj("code", 608, "message", "登录已失效"));
            }
            String url = "https://" + r.host + "/web/" + r.param("type") + "/" + user.uid + ".html";
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok",
                    "result", Json.obj("url", url, "url_backup", "")));
        });
        StubServer.route("*", API + "message-check.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) {
                return StubServer.Reply.json(Json.obj("code", 608, "message", "登录已失效"));
            }
            int count = UNREAD.getOrDefault(user.uid, 0);
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj("count", count,
                    "notices", count == 0 ? Arrays.asList() : Arrays.asList(Json.obj("subject", "你有" + count + "条新消息",
                            "tid", "1", "url", "https://" + r.host + "/web/message.html", "reddot", true)))));
        });
    }

    private UserCenterRoutes() {
    }
}
