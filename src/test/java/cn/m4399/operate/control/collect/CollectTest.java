/*
 * Robolectric tests check the statistics collector and the reporting of failed web pages by
 * counting substrings in the stub server's request log. Setup starts the server, configures
 * OperateCenter with a game key on a plain Activity and initialises it. Launch and heartbeat
 * reports can therefore begin as soon as a test runs.
 */
package cn.m4399.operate.control.collect;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.activity.CustomWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(activity).setGameKey("40027").build());
        TestGame.init(activity);
    }

    /**
     * Counts occurrences of what in the log. Pattern.quote makes characters such as '{' and '.'
     * literal, and the limit of -1 keeps trailing empty pieces so a match at the very end is
     * counted. For example, "x.y|x.y" splits into 3 pieces, which is 2 occurrences.
     */
    private static int count(String what) throws Exception {
        return StubServerProcess.requests().split(java.util.regex.Pattern.quote(what), -1).length - 1;
    }

    @Test
    public void collectorReportsLaunchAndHeartbeatUntilDestroyed() throws Exception {
        assertTrue(Host.idleUntil(() -> count("stat-appState.html {action=APP_DID_FINISH_LAUNCHING") == 1
                && count("stat-heartbeat.html {") >= 1, 15000));
        OperateCenter.getInstance().destroy();
        // The pause lets reports already in flight land before the baseline count is taken. After
        // that, the count must not grow.
        Thread.sleep(500);
        int reports = count("stat-");
        Thread.sleep(6000); // longer than the stand-in's watcher interval (5 s)
        assertEquals(reports, count("stat-"));
    }

    @Test
    public void aWebPageThatFailsToLoadIsReportedAsAnEvent() throws Exception {
        Intent intent = new Intent(activity, CustomWebActivity.class)
                .putExtra("custom.web.url", "https://api.sdk-host.example/missing.html").putExtra("custom.web.title", "帮助");
        CustomWebActivity page = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(ResourceUtils.getId("web_view"));
        // the browser's part: the page failed to load
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED",
                "https://api.sdk-host.example/missing.html");
        assertTrue(Host.idleUntil(() -> count("event=operate.web.load_url") == 1, 10000));
    }
}
