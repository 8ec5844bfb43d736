package cn.m4399.operate.bind;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.example.ExampleGame;
import cn.m4399.example.Host;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;

/** What the player and the game do in these tests: sign in, type into fields, read what the stand-in sent. */
final class Player {

    /** Signs in on the stand-in's login page, keeps the session on the device as the SDK keeps it, and inits. */
    static ExampleGame loginAs(String username) throws Exception {
        String host = "https://api.sdk-host.example";
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/oauth2/authorize.do?client_id=sdk&redirect_uri="
                + URLEncoder.encode(host + "/oauth2/callback.html", "UTF-8")).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("username=" + username + "&password=123456").getBytes("UTF-8"));
        String location = c.getHeaderField("Location");
        assertNotNull("signed in", location);
        JSONObject session = new JSONObject();
        for (String pair : location.substring(location.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            session.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("m4399_ope_sdk", 0).edit()
                .putString("core.user_info", session.toString()).commit();
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        game.run("init");
        assertTrue("logged in", Host.idleUntil(() -> OperateCenter.getInstance().isLogin()
                && session.getString("state").equals(SdkCore.getInstance().getUserInfo().getState()), 20000));
        return game;
    }

    static void type(View field, String text) {
        field.requestFocus();
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** Pastes the text into the field as the player's long-press menu does. */
    static void paste(TextView field, String text) {
        field.requestFocus();
        ((ClipboardManager) field.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
        field.onTextContextMenuItem(android.R.id.paste);
    }

    static View view(Object root, String id) {
        int res = ResourceUtils.getId(id);
        return root instanceof Activity ? ((Activity) root).findViewById(res) : ((Dialog) root).findViewById(res);
    }

    /** Length of the stand-in's log now: a mark to read what it notes after it. */
    static int mark() throws Exception {
        return StubServerProcess.requests().length();
    }

    /** The first group of the last line matching regex that the stand-in noted after the mark. */
    static String noted(String regex, int mark) throws Exception {
        Matcher m = Pattern.compile(regex).matcher("");
        Host.idleUntil(() -> m.reset(StubServerProcess.requests().substring(mark)).find(), 10000);
        String last = null;
        m.reset(StubServerProcess.requests().substring(mark));
        while (m.find()) last = m.group(1);
        return last;
    }

    static int count(String path) throws Exception {
        return StubServerProcess.requests().split(path, -1).length - 1;
    }

    private Player() {
    }

    /** Builds an 18-digit ID number for the birth date with the right check character. */
    static String id(String birth) {
        String body = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    static String yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }
}
