/*
 * Part of the stand-in server (stubs/server): the endpoints of the SDK's Account area. The web login
 * page (a username/password form) signs a user in through Accounts and redirects to the redirect_uri
 * its URL names, carrying the session fields; logout ends the session; activation accepts one code;
 * the function switch answers what was set for its key (off unless a test sets it).
 */
package cn.m4399.stub;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AccountRoutes {

    static final String ACTIVATION_CODE = "ACT-40027-OK";
    private static final String LOGIN_PATH = "/oauth2/authorize.do";
    private static final String CALLBACK_PATH = "/oauth2/callback.html";
    /**
     * Switch values live only in this in-memory map and are set through the /stub/func_switch
     * route below, a test hook with no counterpart on the platform's server; they are lost when
     * the stub server stops.
     */
    private static final Map<String, String> SWITCHES = new ConcurrentHashMap<>();

    static String loginUrl(String host) {
        return "https://" + host + LOGIN_PATH + "?client_id=sdk&redirect_uri=" + enc("https://" + host + CALLBACK_PATH);
    }

    static String backupLoginUrl(String host) {
        return loginUrl("cdn.sdk-host.example".equals(host) ? "api.sdk-host.example" : "cdn.sdk-host.example");
    }

    static void register() {
        StubServer.route("*", LOGIN_PATH, r -> {
            String redirect = r.param("redirect_uri");
            if (redirect == null) return StubServer.Reply.status(400, "no redirect_uri");
            if (!"POST".equals(r.method)) return loginPage(r, "");
            Accounts.User user = Accounts.signIn(r.param("username"), r.param("password"));
            if (user == null) return loginPage(r, "用户名或密码错误");
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> e : user.json().entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(String.valueOf(e.getValue())));
            }
            return StubServer.Reply.redirect(redirect + (redirect.contains("?") ? "&" : "?") + query);
        });
        StubServer.route("*", CALLBACK_PATH, r -> StubServer.Reply.html("<html><body>OK</body></html>"));
        StubServer.route("*", "/openapiv2/oauth-logout.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return StubServer.Reply.json(Json.obj("code", "607", "message", "未登录"));
            Accounts.endSession(user.state);
            return StubServer.Reply.json(Json.obj("code", "200", "message", "已退出"));
        });
        StubServer.route("*", "/openapiv2/user-activate.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return StubServer.Reply.json(Json.obj("code", 607, "message", "未登录"));
            if (!ACTIVATION_CODE.equals(r.param("action_code"))) {
                return StubServer.Reply.json(Json.obj("code", 400, "message", "激活码无效"));
            }
            user.activated = true;
            return StubServer.Reply.json(Json.obj("code", 200, "message", "激活成功"));
        });
        StubServer.route("*", "/activation/code.html", r -> StubServer.Reply.html(
                Accounts.bySession(r.param("state")) == null ? "<html><body>未登录</body></html>"
                        : "<html><body><button onclick=\"native_activation_code_callback.onRequestFinished('"
                        + ACTIVATION_CODE + "')\">" + ACTIVATION_CODE + "</button></body></html>"));
        StubServer.route("*", "/openapiv2/sdk-funcSwitch.html", r -> StubServer.Reply.json(Json.obj("code", "200",
                "result", Json.obj("func_switch", Integer.parseInt(SWITCHES.getOrDefault(String.valueOf(r.param("key")), "0"))))));
        StubServer.route("*", "/stub/func_switch", r -> {
            SWITCHES.put(r.param("key"), r.param("value"));
            return StubServer.Reply.json(Json.obj("code", "200"));
        });
    }

    private static StubServer.Reply loginPage(StubServer.Request r, String error) throws Exception {
        String action = LOGIN_PATH + "?client_id=" + enc(String.valueOf(r.param("client_id"))) + "&redirect_uri=" + enc(r.param("redirect_uri"));
        return StubServer.Reply.html("<html><body><p>" + error + "</p><form method=\"post\" action=\"" + action.replace("&", "&amp;")
                + "\"><input name=\"username\"/><input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"登录\"/></form></body></html>");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private AccountRoutes() {
    }
}
