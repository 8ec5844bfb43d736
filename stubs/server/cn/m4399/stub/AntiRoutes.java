/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Anti area (heartbeat, notice, coupons). */
package cn.m4399.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AntiRoutes {
    /** A minor's allowed seconds of play per day, and when the countdown starts (seconds left). */
    static final int ALLOWANCE = 30;
    /**
     * These limits are seconds, far shorter than any real minor's allowance, so a test can run a
     * minor out of time in a few beats. With ALLOWANCE 30 and COUNTDOWN 20, code 202 starts once
     * 10 seconds are played and 203 at 30.
     */
    static final int COUNTDOWN = 20;
    static final int INTERVAL = 10;
    static final int NOTICE_ID = 7;

    private static final Map<String, String> TOKEN_UID = new ConcurrentHashMap<>();
    private static final Map<String, Integer> TOKEN_BASE = new ConcurrentHashMap<>();
    private static final Map<String, Integer> TOKEN_LAST = new ConcurrentHashMap<>();
    /**
     * PLAYED is never cleared, so a minor's used time carries over until the stub server stops
     * instead of starting again each day.
     */
    private static final Map<String, Integer> PLAYED = new ConcurrentHashMap<>();
    private static final Set<String> NOTICE_CLOSED = ConcurrentHashMap.newKeySet();
    private static final Set<String> COUPON_GIVEN = ConcurrentHashMap.newKeySet();

    static void register() {
        // users the anti tests sign in with, so that other tests' play time, notices and coupons don't mix in
        Accounts.add(new Accounts.User("100021", "kid", "123456", "小朋友")).adult = false;
        Accounts.add(new Accounts.User("100022", "grownup", "123456", "大朋友"));
        Accounts.add(new Accounts.User("100023", "saver", "123456", "省钱玩家"));
        StubServer.route("*", "/online/heartbeat", AntiRoutes::heartbeat);
        StubServer.route("*", "/openapiv2/complaint-notice.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return StubServer.Reply.json(Json.obj("code", 401, "message", "未登录"));
            if (NOTICE_CLOSED.contains(user.uid)) return StubServer.Reply.json(Json.obj("code", 10605, "message", "公告已关闭"));
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj("id", NOTICE_ID,
                    "title", "游戏公告", "content", "亲爱的" + user.nickname + "：\r\n本周末停服维护，详见<a href=\"https://apps.vendor.example/notice/"
                            + NOTICE_ID + ".html\">公告详情</a>")));
        });
        StubServer.route("*", "/openapiv2/complaint-closeNotice.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null || !String.valueOf(NOTICE_ID).equals(r.param("nid"))) {
                return StubServer.Reply.json(Json.obj("code", 401, "message", "参数错误"));
            }
            NOTICE_CLOSED.add(user.uid);
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok"));
        });
        StubServer.route("*", "/openapiv2/gbcoupon-getNew.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null || !COUPON_GIVEN.add(user.uid)) {
                return StubServer.Reply.json(Json.obj("code", 10701, "message", "没有新的代金券"));
            }
            PayRoutes.Coupon coupon = new PayRoutes.Coupon(String.valueOf(1000 + COUPON_GIVEN.size()), 5, 10);
            PayRoutes.coupons(user).add(coupon);
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj("id", coupon.id,
                    "quota", coupon.amount, "name", "新人代金券", "min_recharge", String.valueOf(coupon.limit), "expire_time", "2099-12-31")));
        });
        StubServer.route("*", "/openapiv2/coupon-delay.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return StubServer.Reply.json(Json.obj("code", 401, "message", "未登录"));
            List<Object> delayed = new ArrayList<>();
            for (PayRoutes.Coupon c : PayRoutes.coupons(user)) {
                if (c.delay > 0) {
                    delayed.add(Json.obj("coupon_cid", "CP-" + c.id, "game_name", "示例游戏", "coupon_amount", c.amount,
                            "coupon_limit", c.limit, "coupon_delay", c.delay, "coupon_expired", 0));
                }
            }
            return StubServer.Reply.json(Json.obj("code", delayed.isEmpty() ? 10701 : 200, "message", delayed.isEmpty() ? "没有代金券" : "ok",
                    "result", delayed));
        });
    }

    /**
     * Answers from the user (real-name verified or not, adult or not) and the seconds played so far today: a verified
     * adult 100; a minor 201 with the time-limit dialog and a bubble on a session's first beat (a user not yet
     * verified gets the real-name form instead, whose close button leads to a follow-up tip), then 200, 202 with
     * the countdown near the end, 203 after; an unverified user's play is counted as a minor's.
     */
    private static StubServer.Reply heartbeat(StubServer.Request r) {
        Accounts.User user = Accounts.byUid(r.param("uid"));
        if (user == null || r.param("duration") == null) return StubServer.Reply.json(Json.obj("code", 401, "message", "参数错误"));
        String token = r.param("token") == null ? "" : r.param("token");
        if (!token.isEmpty() && !user.uid.equals(TOKEN_UID.get(token))) {
            return StubServer.Reply.json(Json.obj("code", 402, "message", "token 无效"));
        }
        if (user.adult && user.idCheckedReal) return StubServer.Reply.json(Json.obj("code", 100, "message", "成年用户", "result", Json.obj()));
        boolean first = token.isEmpty();
        if (first) {
            token = UUID.randomUUID().toString();
            TOKEN_UID.put(token, user.uid);
            TOKEN_BASE.put(token, PLAYED.getOrDefault(user.uid, 0));
        }
        int duration = Integer.parseInt(r.param("duration"));
        int last = TOKEN_LAST.getOrDefault(token, 0);
        if (duration < last) TOKEN_BASE.merge(token, last, Integer::sum); // the SDK restarted its count after a dialog
        TOKEN_LAST.put(token, duration);
        int played = TOKEN_BASE.get(token) + duration;
        PLAYED.put(user.uid, played);
        int remaining = ALLOWANCE - played;
        Map<String, Object> offline = Json.obj("type", 1, "id", "offline", "force", 1, "title", "防沉迷提示",
                "content", "你今日的游戏时间已用完，请注意休息", "buttons", Collections.singletonList(
                        Json.obj("text", "退出游戏", "action", "exit_game")));
        Map<String, Object> result = Json.obj("token", token, "interval", INTERVAL, "time_remaining", Math.max(remaining, 0));
        int code;
        if (remaining <= 0) {
            code = 203;
            result.put("pop_config", Collections.singletonList(offline));
        } else if (remaining <= COUNTDOWN) {
            code = 202;
            result.put("countdown", Arrays.asList(moment(15), moment(10)));
            result.put("offline", offline);
        } else if (!user.idCheckedReal) {
            code = first ? 201 : 200;
            result.put("pop_config", !first ? Collections.emptyList() : Collections.singletonList(
                    Json.obj("type", 3, "id", "auth", "title", "实名认证", "name_label", "姓名", "identify_label", "身份证",
                            "name_hint", "请输入真实姓名", "identify_hint", "请输入身份证号",
                            "close", Json.obj("text", "关闭", "action", "new_popups", "target", "auth_tip"),
                            "commit", Json.obj("text", "提交"))));
            result.put("other_popups", Json.obj("auth_tip", Json.obj("type", 1, "title", "实名认证提示",
                    "tip", "未实名认证的用户按未成年人限制游戏时间，请尽快完成实名认证",
                    "buttons", Collections.singletonList(Json.obj("text", "去认证", "action", "new_popups", "target", "auth")))));
        } else {
            code = first ? 201 : 200;
            result.put("pop_config", !first ? Collections.emptyList() : Arrays.asList(
                    Json.obj("type", 1, "id", "limit", "title", "防沉迷提示",
                            "content", "你是未成年用户，今日还可游戏 " + remaining + " 秒",
                            "link", Json.obj("title", "了解防沉迷规则", "url", "https://apps.vendor.example/online/rules.html"),
                            "buttons", Collections.singletonList(Json.obj("text", "进入游戏", "action", "close"))),
                    Json.obj("type", 2, "id", "health", "content", "健康游戏忠告：合理安排时间")));
        }
        return StubServer.Reply.json(Json.obj("code", code, "message", "ok", "result", result));
    }

    private static Map<String, Object> moment(int seconds) {
        return Json.obj("type", 2, "moment", seconds, "id", "cd" + seconds, "content", "距离防沉迷下线还有 " + seconds + " 秒",
                "final", Json.obj("time", 5, "text", "%d 秒后关闭"));
    }

    private AntiRoutes() {
    }
}
