/*
 * Part of the stand-in server (stubs/server): the endpoints the floating ball calls that no other
 * area serves — the signed-in user's newest coupon (its red dot). The message count and notices
 * are UserCenterRoutes' (message-check.html), the delay coupons AntiRoutes'.
 */
package cn.m4399.stub;

final class BallRoutes {

    static void register() {
        StubServer.route("*", "/openapiv2/gbcoupon-getNewUC.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return StubServer.Reply.json(Json.obj("code", 608, "message", "登录已失效"));
            return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", Json.obj(
                    "id", "new-" + user.uid, "name", "新人代金券", "quota", "5", "min_recharge", 10, "expire_time", "2099-12-31")));
        });
    }

    private BallRoutes() {
    }
}
