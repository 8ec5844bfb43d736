/*
 * Helpers shared by the anti tests. They start the stub server and the example game, sign a user
 * in over HTTP, advance the main looper as play time, switch the process importance, and read back
 * dialogs, banners and the server's request log. The state they act on lives in the SdkCore
 * singleton, the Robolectric shadows and the stub server's log, not in this class. Tests call
 * startGame first, since the other helpers use the server and the game it sets up.
 */
package cn.m4399.operate.control.anti;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.m4399.example.ExampleGame;
import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.accountcenter.AccountCenterState;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: the example game after init, a player signed in at the stand-in, and the SDK's dialogs. */
final class AntiHost {

    /**
     * Starts the stub server and builds and initialises the example game. Before that, reflection
     * sets SdkCore's private antiController field to null, so a test does not reuse a controller
     * that an earlier test left in the singleton.
     */
    static ExampleGame startGame() throws Exception {
        StubServerProcess.start();
        java.lang.reflect.Field anti = SdkCore.class.getDeclaredField("antiController");
        anti.setAccessible(true);
        anti.set(SdkCore.getInstance(), null);
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        TestGame.init(game);
        return game;
    }

    /** Signs the user in at the stand-in's login page and runs the login hook the SDK's login path calls. */
    static void login(String username) throws Exception {
        String host = "https://api.sdk-host.example";
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/oauth2/authorize.do?redirect_uri="
                + host + "/oauth2/callback.html").openConnection();
        // Redirects are off so the authorize response's Location header can be read; the user
        // fields come from its query string.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + username + "&password=123456").getBytes("UTF-8"));
        }
        String location = c.getHeaderField("Location");
        JSONObject user = new JSONObject();
        // Each key=value pair becomes a URL-decoded JSON field. The split limit of 2 keeps any '='
        // inside a value, and a pair with no '=' gets an empty value. Without a '?', indexOf gives
        // -1 and the whole URL is parsed.
        for (String pair : location.substring(location.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            user.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        // The order is: user info updated, logged-in flag set, then onLogin. This way the login
        // hook sees the new user.
        SdkCore.getInstance().getUserInfo().update(user);
        AccountCenterState.setLoggedIn(true);
        SdkCore.getInstance().getUserCenter().onLogin();
    }

    /** Lets the given seconds of play pass on the main looper, waiting for answers after each 5 s tick. */
    static void play(int seconds, Callable<Boolean> until) throws Exception {
        // Steps in 5 s ticks and checks until before each one. For example, 30 gives six ticks (t
        // = 0 to 25), and 12 gives three ticks, that is 15 s. The loop stops early as soon as
        // until returns true.
        for (int t = 0; t < seconds && !until.call(); t += 5) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            // After each tick, 600 ms of idling lets answers from the server arrive and be
            // handled.
            Host.idleFor(600);
        }
    }

    /** Puts the game's process in the background (cached) or back in the foreground. */
    static void setBackground(boolean background) {
        // A single process entry for this app's pid replaces the shadow's process list. Its
        // importance is cached for background and foreground otherwise.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    static <T extends Dialog> T shown(Class<T> type) {
        return TestGame.shown(type);
    }

    /**
     * Clicks the view and then runs the main looper, so dismissals and new dialogs posted by the
     * click happen before the caller asserts. An id missing from the dialog throws
     * NullPointerException.
     */
    static void click(Dialog dialog, String id) {
        View v = dialog.findViewById(ResourceUtils.getId(id));
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects the message text of each window-manager view that holds a banner message and is
     * still attached to a parent. Detached banners are skipped.
     */
    static List<String> banners(Activity activity) {
        List<String> texts = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            TextView t = v.findViewById(ResourceUtils.getId("m4399_ope_id_banner_message"));
            if (t != null && v.getParent() != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the log lines containing path, each ending in a newline, or an empty string when
     * none match. The match is a plain substring test.
     */
    static String requests(String path) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String line : StubServerProcess.requests().split("\n")) {
            if (line.contains(path)) sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private AntiHost() {
    }
}
