/*
 * Part of the stand-in server (stubs/server): the one-key (carrier) login. It serves the one-key
 * client config (checking the request's sign) and exchanges a carrier's code for the accounts of the
 * phone it stands for: the China Telecom access code "CT-<phone>" or the China Unicom token
 * "CUT-<phone>" that the carrier SDK stand-ins (stubs/java) hand out. One account → a session for it
 * (code 100); several → the candidates (code 101) until the request names one of them.
 */
package cn.m4399.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OneKeyRoutes {

    private static final String PATH = "/user/sdk/android/v1.0/";
    private static final String SALT = "ef2vx#sf*^FlklSD*9sdf(m$&qw%d7po";
    private static final Map<String, List<Accounts.User>> BY_PHONE = new ConcurrentHashMap<>();

    static void register() {
        seed("13300000001", "100301", "ctplayer");
        seed("18600000002", "100302", "cuone");
        seed("18600000002", "100303", "cutwo");
        StubServer.route("*", PATH + "oneKey-config.html", r -> {
            if (!sign(r.param("clientId"), r.param("packageName")).equals(r.param("sign"))) return reply(403, "签名错误", null);
            return reply(100, "", Json.obj("appId", "ok-" + r.param("clientId"), "appKey", sign(r.param("clientId")),
                    "preLoginToken", "https://" + r.host + PATH + "oneKey-login.html"));
        });
        StubServer.route("*", PATH + "oneKey-login.html", r -> {
            String code = r.param("accessCode") != null ? r.param("accessCode") : r.param("token");
            String expected = r.param("accessCode") != null
                    ? sign(code, r.param("authCode"), r.param("clientId"), r.param("packageName"), r.param("username"))
                    : sign(code, r.param("clientId"), r.param("packageName"), r.param("username"));
            if (!expected.equals(r.param("sign"))) return reply(403, "签名错误", null);
            String phone = code == null ? null : code.replaceFirst("^(CT|CUT)-(\\d{11})$", "$2");
            List<Accounts.User> users = phone == null || phone.equals(code) ? null : BY_PHONE.get(phone);
            if (users == null) return reply(404, "该号码没有账号", null);
            String name = r.param("username");
            if (users.size() > 1 && (name == null || name.isEmpty())) {
                List<Object> candidates = new ArrayList<>();
                for (Accounts.User u : users) {
                    candidates.add(Json.obj("uid", u.uid, "username", u.username, "nick", u.nickname, "loginTime", "", "avatar", ""));
                }
                return reply(101, "", Json.obj("desensitizedPhone", phone.substring(0, 3) + "****" + phone.substring(7), "candidates", candidates));
            }
            for (Accounts.User u : users) {
                if (users.size() == 1 || u.username.equals(name)) {
                    Accounts.issueSession(u);
                    return reply(100, "登录成功", Json.obj("uid", u.uid, "accessToken", u.state, "refreshToken", u.accessToken, "register", false));
                }
            }
            return reply(404, "该号码没有此账号", null);
        });
    }

    private static void seed(String phone, String uid, String name) {
        Accounts.User user = Accounts.add(new Accounts.User(uid, name, "123456", name));
        user.phone = phone;
        user.phoneBound = 1;
        BY_PHONE.computeIfAbsent(phone, p -> new ArrayList<>()).add(user);
    }

    private static String sign(String... parts) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.append(SALT).toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static StubServer.Reply reply(int code, String message, Object result) {
        return StubServer.Reply.json(result == null ? Json.obj("code", code, "message", message)
                : Json.obj("code", code, "message", message, "result", result));
    }

    private OneKeyRoutes() {
    }
}
