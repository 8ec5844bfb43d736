/*
 * Part of the stand-in server (stubs/server): the endpoints of the SDK's Pay area — the pay_config the
 * cashier shows, order creation at sdk_pay_notify.php (ac=api, ac=exchange), the pay page, the
 * confirmation (ac=display), the Youbi balance (ac=balance) and the coupons (query, lock, unlock, the
 * pay list, the after-pay offer). It is a billing stand-in: every order stays unpaid. Only a test may
 * mark an order paid, by writing its id as a line of the file named by the system property
 * "stub.paid" (given to this process by the test runner); this code only reads that file.
 */
package cn.m4399.stub;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class PayRoutes {

    private static final String API = "/openapiv2/";
    private static final Map<String, String> SIGN_KEYS = new TreeMap<>();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> BALANCE = new ConcurrentHashMap<>();
    private static final Map<String, List<Coupon>> COUPONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    static final class Order {
        final String id, uid, mark, money;
        final int type;

        Order(String id, String uid, String mark, String money, int type) {
            this.id = id;
            this.uid = uid;
            this.mark = mark;
            this.money = money;
            this.type = type;
        }
    }

    static final class Coupon {
        final String id;
        final int amount, limit;
        boolean locked;
        /** Seconds until the coupon's delay ends (0: none); coupon-delay lists the coupons that have one. */
        int delay;

        Coupon(String id, int amount, int limit) {
            this.id = id;
            this.amount = amount;
            this.limit = limit;
        }
    }

    static {
        SIGN_KEYS.put("coupon-lock.html", "coupon-lock-5b2e07");
        SIGN_KEYS.put("coupon-unlock.html", "coupon-unlock-91c4d3");
        BALANCE.put("100001", "1000.00");
        BALANCE.put("100004", "20.00");
        Coupon kept = new Coupon("501", 10, 100), delayed = new Coupon("601", 3, 6);
        kept.delay = 3;
        delayed.delay = 3;
        COUPONS.put("100001", new ArrayList<>(Arrays.asList(kept)));
        COUPONS.put("100023", new ArrayList<>(Arrays.asList(delayed)));
    }

    /** The pay_config of the remote config: the channels the cashier shows, by id (their payers are the SDK's). */
    static Map<String, Object> payConfig() {
        return Json.obj("status", 0, "game_union", CoreRoutes.GAME_KEY, "game_name", "示例游戏",
                "recommend", Arrays.asList(1), "recommend_id", 1, "highlight", Arrays.asList(3), "promote", Arrays.asList(),
                "channels", Arrays.asList(
                        channel(1, "网银支付", "1-50000", null),
                        channel(2, "充值卡", "10,20,30,50,100,300,500,1000", null),
                        channel(3, "微信支付", "1-3000", null),
                        channel(4, "QQ钱包", "1-3000", "2021-01-01 00:00:00"),
                        channel(5, "柚币兑换", "1-100000", null),
                        channel(39, "话费充值", "10,20,30,50,100", null),
                        channel(54, "短信支付", "1-30", null)));
    }

    private static Map<String, Object> channel(int id, String name, String allow, String endTime) {
        return Json.obj("name", String.valueOf(id), "sdk_name", name, "sdk_rank", id, "sdk_pay_type", id,
                "ico_url", "https://cdn.sdk-host.example/pay/ico_" + id + ".png", "sdk_allow_money", allow,
                "stat", 0, "starttime", "2020-01-01 00:00:00", "endtime", endTime,
                "shutdown", endTime == null ? null : name + "维护中，请选择其他充值方式",
                "sdk_finish_time", 5, "sdk_unknow_err", "如未到账请联系客服", "sdk_telphone", "400-000-0000",
                "helpurl", "https://cdn.sdk-host.example/pay/help.html", "intro", name);
    }

    static void register() {
        StubServer.route("*", "/sdk_pay_notify.php", r -> {
            String ac = r.param("ac");
            if ("display".equals(ac)) return display(r.param("porder"));
            Accounts.User user = Accounts.bySession(r.param("token"));
            if (user == null || !user.uid.equals(r.param("uid"))) {
                return reply(401, "登录已失效", null);
            }
            if ("balance".equals(ac)) {
                return reply(200, "ok", Json.obj("balance", BALANCE.getOrDefault(user.uid, "0.00")));
            }
            int money = parse(r.param("pay_money"));
            int type = parse(r.param("pay_type"));
            String mark = r.param("mark");
            if (money <= 0 || mark == null || mark.isEmpty()) return reply(4001, "参数错误", null);
            for (Order o : ORDERS.values()) {
                if (o.mark.equals(mark)) return reply(4002, "订单号重复", null);
            }
            if ("exchange".equals(ac)) {
                Order order = create(user, mark, money, type);
                boolean enough = Double.parseDouble(BALANCE.getOrDefault(user.uid, "0")) >= money;
                return reply(200, "ok", Json.obj("ordernum", order.id, "order", order.id, "order_stat", "0",
                        "stat", "fail", "msg", enough ? "兑换未到账" : "柚币余额不足"));
            }
            if (!"api".equals(ac)) return reply(404, "未知操作", null);
            if (type == 2 && (isEmpty(r.param("kastr")) || isEmpty(r.param("kapwd")))) {
                return reply(4001, "卡号或密码为空", null);
            }
            Order order = create(user, mark, money, type);
            String page = "https://" + r.host + "/pay_page.php?order=" + order.id + "&type=" + type;
            switch (type) {
                case 4:
                    return reply(200, "ok", Json.obj("order", order.id, "url", "mqqapi://wallet/pay?porder=" + order.id));
                case 54:
                    return reply(200, "ok", Json.obj("order", order.id, "merid", "m" + CoreRoutes.GAME_KEY,
                            "appid", "a" + CoreRoutes.GAME_KEY, "payid", "p" + money, "codeType", "1"));
                default:
                    return reply(200, "ok", Json.obj("order", order.id, "url", page));
            }
        });
        StubServer.route("*", "/pay_page.php", r -> {
            Order order = ORDERS.get(String.valueOf(r.param("order")));
            if (order == null) return StubServer.Reply.status(404, "订单不存在");
            String done = "https://" + r.host + "/sdk_pay_notify.php?ac=display&porder=" + order.id;
            String wx = order.type == 3 ? "<a href=\"weixin://wap/pay?porder=" + order.id + "\">打开微信支付</a>" : "";
            return StubServer.Reply.html("<html><body><h3>订单 " + order.id + "：" + order.money + " 元</h3>" + wx
                    + "<a href=\"" + done + "\">已完成支付</a></body></html>");
        });
        StubServer.route("*", API + "coupon-query.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return reply(401, "登录已失效", null);
            List<Object> list = new ArrayList<>();
            for (Coupon c : coupons(user)) {
                list.add(Json.obj("game_key", CoreRoutes.GAME_KEY, "game_name", "示例游戏", "coupon_cid", "CP-" + c.id,
                        "coupon_amount", c.amount, "coupon_took", 1700000000L, "coupon_expired", 4102444800L,
                        "coupon_limit", c.limit, "coupon_locked", c.locked, "coupon_delay", 0, "coupon_id", c.id));
            }
            return StubServer.Reply.json(Json.obj("code", list.isEmpty() ? 10701 : 200, "message", list.isEmpty() ? "没有代金券" : "ok",
                    "result", Json.obj("coupon_url", "https://" + r.host + "/coupon/list.html",
                            "coupon_list", list, "coupon_delay", new ArrayList<>())));
        });
        StubServer.route("*", API + "gbcoupon-payList.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return StubServer.Reply.json(Json.obj("code", 401, "message", "登录已失效"));
            int money = parse(r.param("money"));
            List<Object> list = new ArrayList<>();
            for (Coupon c : coupons(user)) {
                if (!c.locked) {
                    list.add(Json.obj("id", c.id, "name", "满" + c.limit + "减" + c.amount, "quota", String.valueOf(c.amount),
                            "min_recharge", c.limit, "expire_time", "2099-12-31", "limit_games", "示例游戏",
                            "status", money >= c.limit ? 1 : 5));
                }
            }
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", list));
        });
        StubServer.route("*", API + "coupon-lock.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (!signed(r, "coupon-lock.html")) return reply(403, "签名错误", null);
            Coupon coupon = user == null ? null : find(user, r.param("coupon_id"));
            if (coupon == null || coupon.locked || parse(r.param("pay_money")) < coupon.limit) {
                return StubServer.Reply.json(Json.obj("code", 10702, "message", "代金券不可用"));
            }
            coupon.locked = true;
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", r.param("pay_mark") + "-" + coupon.id));
        });
        StubServer.route("*", API + "coupon-unlock.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (!signed(r, "coupon-unlock.html")) return reply(403, "签名错误", null);
            Coupon coupon = user == null ? null : find(user, r.param("coupon_id"));
            if (coupon == null || !coupon.locked) return StubServer.Reply.json(Json.obj("code", 10702, "message", "代金券未锁定"));
            if ("0".equals(r.param("pay_state"))) {
                coupons(user).remove(coupon);
            } else {
                coupon.locked = false;
            }
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok"));
        });
        StubServer.route("*", API + "gbcoupon-getNewPay.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return StubServer.Reply.json(Json.obj("code", 401, "message", "登录已失效"));
            if (r.param("cid") != null) {
                if (find(user, r.param("cid")) != null) return StubServer.Reply.json(Json.obj("code", 10703, "message", "已领取"));
                coupons(user).add(new Coupon(r.param("cid"), 5, 50));
                return StubServer.Reply.json(Json.obj("code", 200, "message", "领取成功"));
            }
            for (Order o : ORDERS.values()) {
                if (o.uid.equals(user.uid) && o.mark.equals(r.param("mark")) && isPaid(o.id)) {
                    return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj(
                            "id", "after-" + o.id, "type", 1, "quota", "5", "min_recharge", "50", "name", "充值回馈券",
                            "expire_time", "2099-12-31", "tips", "本次充值获得一张代金券")));
                }
            }
            return StubServer.Reply.json(Json.obj("code", 10701, "message", "没有可领的代金券"));
        });
    }

    private static StubServer.Reply display(String porder) {
        Order order = porder == null ? null : ORDERS.get(porder);
        if (order == null) return StubServer.Reply.json(Json.obj("stat", "fail", "order_stat", "0", "upstat", 0, "msg", "订单不存在"));
        boolean paid = isPaid(order.id);
        return StubServer.Reply.json(Json.obj("stat", paid ? "success" : "wait", "order_stat", paid ? "1" : "0",
                "upstat", paid ? 1 : 0, "porder", order.id, "money", order.money));
    }

    /** Whether a test marked the order paid (a line of the file named by -Dstub.paid). */
    private static boolean isPaid(String orderId) {
        String file = System.getProperty("stub.paid");
        try {
            return file != null && Files.exists(Paths.get(file)) && Files.readAllLines(Paths.get(file)).contains(orderId);
        } catch (Exception e) {
            return false;
        }
    }

    private static Order create(Accounts.User user, String mark, int money, int type) {
        Order order = new Order("P" + NEXT.incrementAndGet(), user.uid, mark, String.valueOf(money), type);
        ORDERS.put(order.id, order);
        return order;
    }

    static List<Coupon> coupons(Accounts.User user) {
        return COUPONS.computeIfAbsent(user.uid, k -> new ArrayList<>());
    }

    private static Coupon find(Accounts.User user, String id) {
        for (Coupon c : coupons(user)) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    /** The SDK's RequestSigner: md5("/name&time&key&k=v&…" sorted, without sign and time)[10..20]. */
    private static boolean signed(StubServer.Request r, String name) throws Exception {
        Map<String, String> values = new TreeMap<>(r.params);
        String sign = values.remove("sign"), time = values.remove("time");
        StringBuilder joined = new StringBuilder("/" + name + "&" + time + "&" + SIGN_KEYS.get(name));
        for (Map.Entry<String, String> e : values.entrySet()) joined.append('&').append(e.getKey()).append('=').append(e.getValue());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
        return sign != null && hex.substring(10, 20).equals(sign);
    }

    private static StubServer.Reply reply(int code, String message, Object data) {
        return StubServer.Reply.json(Json.obj("code", code, "message", message, "data", data));
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private PayRoutes() {
    }
}
