/*
 * Part of the stand-in server (stubs/server): the captcha after login. It seeds accounts that need a
 * slider, click or SMS captcha (their login answer carries captcha_type / captcha_info), draws the
 * slider and click pictures with java.awt, remembers each answer (and notes it in the request log,
 * where a test reads it as a player reads the picture), checks the answer within a tolerance, and
 * validates the token it issued for a passed captcha. The slider answer comes as URL-safe Base64 of
 * {"x":N} (the SDK's ParamEncoder); the click answer as plain {"w","h","c":[{"x","y"},..]}.
 */
package cn.m4399.stub;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class CaptchaRoutes {

    static final String API = "/openapiv2/";
    private static final int W = 544, H = 306, PIECE = 80;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** captchaId → answer: {x} for a slider, {x1,y1,..,x4,y4} for a click captcha. */
    private static final Map<String, int[]> ANSWERS = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    static void register() {
        seed("100201", "slider", 0, "https://api.sdk-host.example" + API + "captcha-block-get.html");
        seed("100202", "clicker", 0, "https://api.sdk-host.example" + API + "captcha-click-get.html");
        seed("100203", "smsuser", 1, "").phone = "13900001234";
        StubServer.route("*", API + "captcha-block-get.html", r -> block());
        StubServer.route("*", API + "captcha-click-get.html", r -> click());
        StubServer.route("*", API + "captcha-check.html", CaptchaRoutes::check);
        StubServer.route("*", API + "captcha-token.html", CaptchaRoutes::validate);
        StubServer.route("*", API + "captcha-tokenValidate.html", CaptchaRoutes::validate);
        StubServer.route("*", API + "captcha-smsCheck.html", r -> {
            Accounts.User user = Accounts.bySession(r.param("state"));
            if (user == null) return reply(607, "登录已失效", null);
            String phone = r.param("phone"), sms = BindRoutes.smsCode(phone);
            if (!user.phone.equals(phone)) return reply(400, "手机号与账号不符", null);
            if (sms == null || !sms.equals(r.param("sms_code"))) return reply(400, "短信验证码错误", null);
            return reply(200, "验证成功", null);
        });
    }

    private static Accounts.User seed(String uid, String name, int type, String info) {
        Accounts.User user = Accounts.add(new Accounts.User(uid, name, "123456", name));
        user.captchaType = type;
        user.captchaInfo = info;
        return user;
    }

    private static StubServer.Reply block() throws Exception {
        int x = 120 + RANDOM.nextInt(320), y = 20 + RANDOM.nextInt(H - 40 - PIECE);
        BufferedImage bg = background();
        BufferedImage piece = new BufferedImage(PIECE, H, BufferedImage.TYPE_INT_ARGB);
        piece.createGraphics().drawImage(bg.getSubimage(x, y, PIECE, PIECE), 0, y, null);
        Graphics2D g = bg.createGraphics();
        g.setColor(new Color(0, 0, 0, 160));
        g.fillRect(x, y, PIECE, PIECE);
        String id = remember(new int[]{x});
        StubServer.note("CAPTCHA " + id + " x=" + x);
        return reply(100, "", Json.obj("img", png(bg), "img2", png(piece), "captchaId", id));
    }

    private static StubServer.Reply click() throws Exception {
        String chars = "山水日月花鸟云风";
        BufferedImage bg = background();
        Graphics2D g = bg.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        int[] points = new int[8];
        StringBuilder text = new StringBuilder(), note = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            points[2 * i] = 40 + i * 120 + RANDOM.nextInt(60);
            points[2 * i + 1] = 50 + RANDOM.nextInt(H - 100);
            char c = chars.charAt(RANDOM.nextInt(chars.length()));
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(c), points[2 * i] - 18, points[2 * i + 1] + 12);
            text.append(c);
            note.append(' ').append(points[2 * i]).append(',').append(points[2 * i + 1]);
        }
        String id = remember(points);
        StubServer.note("CAPTCHA " + id + " points=" + note.toString().trim());
        return reply(100, "", Json.obj("img", png(bg), "captchaId", id, "text", text.toString()));
    }

    private static StubServer.Reply check(StubServer.Request r) {
        int[] answer = ANSWERS.remove(String.valueOf(r.param("captchaId")));
        String v = r.param("v");
        if (answer == null || v == null) return reply(404, "验证码已失效，请刷新", null);
        boolean ok;
        if (answer.length == 1) {
            String plain = new String(Base64.getUrlDecoder().decode(v), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"x\":(-?\\d+)").matcher(plain);
            ok = m.find() && Math.abs(Integer.parseInt(m.group(1)) - answer[0]) <= 10;
        } else {
            Matcher m = Pattern.compile("\\{\"x\":(-?\\d+),\"y\":(-?\\d+)\\}").matcher(v);
            int i = 0;
            ok = true;
            while (m.find() && i < answer.length) {
                ok &= Math.abs(Integer.parseInt(m.group(1)) - answer[i]) <= 24 && Math.abs(Integer.parseInt(m.group(2)) - answer[i + 1]) <= 24;
                i += 2;
            }
            ok &= i == answer.length;
        }
        if (!ok) return reply(400, "验证失败，请重试", null);
        String token = Long.toHexString(RANDOM.nextLong());
        TOKENS.put(token, r.param("captchaId"));
        return reply(100, "", Json.obj("token", token));
    }

    private static StubServer.Reply validate(StubServer.Request r) {
        String id = TOKENS.remove(String.valueOf(r.param("v_token")));
        return id != null && id.equals(r.param("captcha_id")) ? reply(200, "验证成功", null) : reply(403, "验证凭证无效", null);
    }

    private static String remember(int[] answer) {
        String id = Long.toHexString(RANDOM.nextLong());
        ANSWERS.put(id, answer);
        return id;
    }

    private static BufferedImage background() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(RANDOM.nextInt(0xffffff)));
            g.fillRect(RANDOM.nextInt(W), RANDOM.nextInt(H), 60 + RANDOM.nextInt(200), 40 + RANDOM.nextInt(120));
        }
        return img;
    }

    private static String png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static StubServer.Reply reply(int code, String message, Object result) {
        return StubServer.Reply.json(result == null ? Json.obj("code", code, "message", message)
                : Json.obj("code", code, "message", message, "result", result));
    }

    private CaptchaRoutes() {
    }
}
