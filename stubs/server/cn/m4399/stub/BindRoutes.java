/*
 * Part of the stand-in server (stubs/server): the endpoints of phone binding, real-name (ID) binding,
 * personal info, the service alert and the pop-up / real-name dialog texts. The picture code is drawn
 * as a PNG and the SMS code is "sent" by noting it in the request log (where a test reads both, as a
 * player would read the picture and the phone); the server keeps what it issued and checks it.
 */
package cn.m4399.stub;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class BindRoutes {

    private static final String API = "/openapiv2/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> PIC_CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> PERSONAL = new ConcurrentHashMap<>();

    /** The SMS code last sent to the phone (the captcha area checks it too). */
    static String smsCode(String phone) {
        return phone == null ? null : SMS_CODES.get(phone);
    }

    static void register() {
        String[] names = {"phoneless", "unverified", "idless", "teen"};
        for (int i = 0; i < names.length; i++) {
            Accounts.User user = Accounts.add(new Accounts.User("10010" + i, names[i], "123456", names[i]));
            user.idCheckedReal = false;
            user.idcardState = 0;
            user.idcardEditable = true;
        }
        StubServer.route("*", API + "phone-picCode.html", r -> {
            String id = token(), code = digits(4);
            PIC_CODES.put(id, code);
            StubServer.note("PIC_CODE " + id + " " + code);
            return ok(Json.obj("captcha_id", id, "image", png(code)));
        });
        StubServer.route("*", API + "phone-smsCode.html", r -> {
            String phone = r.param("phone"), code = PIC_CODES.remove(String.valueOf(r.param("captcha_id")));
            if (phone == null || !phone.matches("1\\d{10}")) return fail(400, "手机号格式不正确");
            if (code == null || !code.equalsIgnoreCase(r.param("captcha_code"))) return fail(400, "图形验证码错误");
            String sms = digits(6);
            SMS_CODES.put(phone, sms);
            StubServer.note("SMS " + phone + " " + sms);
            return StubServer.Reply.json(Json.obj("code", 200, "message", "短信已发送"));
        });
        StubServer.route("*", API + "phone-bind.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return fail(607, "登录已失效");
            String phone = r.param("phone"), sms = SMS_CODES.get(String.valueOf(phone));
            if (sms == null || !sms.equals(r.param("sms_code"))) return fail(400, "短信验证码错误");
            SMS_CODES.remove(phone);
            user.phone = phone;
            user.phoneBound = 1;
            return StubServer.Reply.json(Json.obj("code", 200, "message", "绑定成功"));
        });
        StubServer.route("*", API + "phone-bindState.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            return user == null ? fail(607, "登录已失效")
                    : ok(Json.obj("phone_bound", user.phoneBound == 0 ? 2 : user.phoneBound));
        });
        // Binding accepts any name of 2 to 15 Chinese characters with any ID number whose check
        // digit and birth date hold. Nothing ties the name to that number, unlike the platform's
        // real-name check of the pair. A birth date whose 18th anniversary is today or earlier
        // counts as adult (idcard_state 3), otherwise minor (2).
        StubServer.route("*", API + "user-bindId.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return fail(607, "登录已失效");
            String name = r.param("real_name"), id = r.param("id_serial");
            if (name == null || !name.matches("[\\u4e00-\\u9fa5]{2,15}")) return fail(400, "姓名格式不正确");
            LocalDate birth = birthDate(id);
            if (birth == null) return fail(400, "身份证号不正确");
            user.adult = !birth.plusYears(18).isAfter(LocalDate.now());
            user.idCheckedReal = true;
            user.idcardEditable = false;
            user.idcardState = user.adult ? 3 : 2;
            return ok(Json.obj("id_info", Json.obj("id_checked_real", true, "idcard_editable", false,
                    "idcard_state", user.idcardState)));
        });
        StubServer.route("*", API + "user-personalInfo.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            return user == null ? fail(607, "登录已失效") : ok(personal(user));
        });
        StubServer.route("*", API + "user-submitPersonalInfo.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return fail(607, "登录已失效");
            String phone = r.param("personal_phone"), qq = r.param("personal_qq");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(400, "手机号格式不正确");
            if (qq == null || !qq.matches("[a-zA-Z\\d.@]+")) return fail(400, "QQ号格式不正确");
            for (String key : new String[]{"personal_realname", "personal_birthday", "personal_qq", "personal_phone"}) {
                personal(user).put(key, String.valueOf(r.param(key)));
            }
            return StubServer.Reply.json(Json.obj("code", 200, "message", "提交成功"));
        });
        StubServer.route("*", API + "service-closeAlert.html", r -> Accounts.bySession(r.param("state")) == null
                ? fail(607, "登录已失效") : StubServer.Reply.json(Json.obj("code", 200, "message", "ok")));
        StubServer.route("*", API + "sdk-popupConfig.html", r -> {
            String key = String.valueOf(r.param("key"));
            if ("sdk_smrz_window_ok".equals(key)) {
                return ok(Json.obj("title", "未成年人提示", "content", "根据规定，未成年人游戏时间将受到限制，请确认身份信息无误。",
                        "cancel_button", Json.obj("text", "返回修改"), "submit_button", Json.obj("text", "确认提交")));
            }
            if ("sdk_smrz_window_cancle".equals(key)) {
                return ok(Json.obj("title", "实名信息未完善", "content", "未完成实名认证将无法继续游戏。",
                        "button", Json.obj("text", "继续填写")));
            }
            return ok(Json.obj());
        });
        StubServer.route("*", API + "user-authConfig.html", r -> Accounts.bySession(r.param("state")) == null
                ? fail(607, "登录已失效") : ok(Json.obj("title", "实名认证", "law_content", "根据国家规定，游戏用户需使用有效身份证件进行实名认证。",
                "label_name", "姓名", "label_idcard", "身份证",
                "tip", Json.obj("text", "信息仅用于实名认证，如有疑问请联系客服QQ 800040027", "copy_text", "800040027"),
                "input_name_placeholder", Json.obj("text", "请输入真实姓名", "international_text", "请输入证件上的姓名"),
                "input_idcard_placeholder", Json.obj("text", "请输入身份证号", "international_text", "请输入证件号码"),
                "btn_ok", Json.obj("text", "提交"), "btn_cancel", Json.obj("text", "取消"),
                "aut_link", Json.obj("title", "境外用户认证", "url", "https://" + r.host + "/auth/foreign.html?uid=%s&token=%s&gamekey=%s"))));
    }

    private static Map<String, Object> personal(Accounts.User user) {
        return PERSONAL.computeIfAbsent(user.uid, k -> new ConcurrentHashMap<>(Json.obj("personal_realname", "",
                "personal_birthday", "", "personal_qq", "", "personal_phone", user.phone)));
    }

    /** The birth date of a well-formed 18-digit ID number (GB 11643 check digit), else null. */
    private static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return null;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate date = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }

    private static String png(String code) throws Exception {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 18, 29);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static StubServer.Reply ok(Object result) {
        return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "result", result));
    }

    private static StubServer.Reply fail(int code, String message) {
        return StubServer.Reply.json(Json.obj("code", code, "message", message));
    }

    private BindRoutes() {
    }
}
