/*
 * Robolectric tests of SDK initialization against a local stub server. Before each test, setUp
 * starts the server, builds an activity, clears login state and sets a config with game key 40027.
 * Most tests then call init and wait for onInitFinished, checking the user it reports, the
 * requests the server logged and the stored session data. Other tests cover result messages, calls
 * made before init, event reporting and destroy. init and startInit share the finished and
 * initCalls fields, which the listener writes and startInit resets.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import cn.m4399.example.Host;
import cn.m4399.operate.control.accountcenter.AccountCenterState;
import cn.m4399.example.StubServerProcess;

import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreInitTest {
    private Activity activity;
    /**
     * Holds [hasUser, user] from the latest onInitFinished. It stays null while init is pending,
     * so tests wait for it to become non-null.
     */
    private Object[] finished;
    /**
     * Counts onInitFinished calls since the last startInit; tests assert it stays at 1 to catch a
     * repeated callback.
     */
    private int initCalls;

    @Before
    public void setUp() throws Exception {
        // Each test begins with the server running, and several later read its logged requests.
        StubServerProcess.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.getInstance().setCurrentActivity(activity);
        // Starts every test logged out, whatever an earlier test left behind.
        AccountCenterState.setLoggedIn(false);
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(activity).setGameKey("40027").build());
    }

    private Object[] init() throws Exception {
        startInit();
        // Idles for up to 20000 ms for the callback, and the assertion fails if it never arrives.
        assertTrue("onInitFinished", Host.idleUntil(() -> finished != null, 20000));
        return finished;
    }

    /**
     * Starts init without waiting, for tests that must act while init is still running.
     */
    private void startInit() {
        finished = null;
        initCalls = 0;
        OperateCenter.getInstance().init(activity, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean hasUser, User user) {
                initCalls++;
                finished = new Object[]{hasUser, user};
            }

            @Override
            public void onSwitchUserAccountFinished(boolean succeed, User user) {
            }

            @Override
            public void onUserAccountLogout(boolean isExit) {
            }
        });
    }

    /** Signs in on the stand-in's login page as a player would, answering the session it issued. */
    private static JSONObject signIn(String username, String password) throws Exception {
        String redirect = "https://api.sdk-host.example/oauth2/callback.html";
        HttpURLConnection conn = (HttpURLConnection) new URL("https://api.sdk-host.example/oauth2/authorize.do?client_id=sdk&redirect_uri="
                + URLEncoder.encode(redirect, "UTF-8")).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        }
        assertEquals(302, conn.getResponseCode());
        JSONObject session = new JSONObject();
        // Takes the text after the first '?', splits it on '&', and splits each pair on its first
        // '=' only, URL-decoding the value; for example "?uid=100001&state=abc" gives {uid:
        // 100001, state: abc}.
        for (String pair : conn.getHeaderField("Location").split("\\?")[1].split("&")) {
            String[] kv = pair.split("=", 2);
            session.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return session;
    }

    @Test
    public void initOnFreshDeviceEndsWithoutUser() throws Exception {
        // On a fresh device init reports no user: hasUser is false, the uid is empty rather than
        // null, and both the game-info and config endpoints were requested.
        Object[] result = init();
        assertEquals(false, result[0]);
        assertEquals("", ((User) result[1]).getUid());
        assertFalse(ActivityChecker.isConfigMissing());
        String requests = StubServerProcess.requests();
        // The whole request log is the failure message, so a miss shows what was actually
        // requested.
        assertTrue(requests, requests.contains("/openapiv2/sdk-gameInfo.html") && requests.contains("/openapiv2/sdk-config.html"));
    }

    @Test
    public void unknownGameKeyTellsTheGameInitFailedOnce() throws Exception {
        // With a game key the server does not recognize, init still calls back with hasUser false,
        // and it does so exactly once.
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(activity).setGameKey("99999").build());
        assertEquals(false, init()[0]);
        // Idles a further second so that a late second callback would be counted before the check.
        Host.idleFor(1000);
        assertEquals(1, initCalls);
    }

    @Test
    public void gameBoxUdidAfterTheTimeoutDoesNotInitAgain() throws Exception {
        final ISdkTaskCallback[] box = {null};
        Intent service = new Intent("com.m4399.gamecenter.aidl.channel.service").setPackage("com.m4399.gamecenter");
        // Routes the SDK's bind to the game-box channel service onto a binder that only records
        // the callback it receives.
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("com.m4399.gamecenter", "UdidService"), new ITaskBinder.Stub() {
                    public void registerCallback(ISdkTaskCallback callback) {
                        box[0] = callback;
                    }

                    public void unregisterCallback(ISdkTaskCallback callback) {
                    }

                    public void getGameBoxUdId() {
                    }
                });
        startInit();
        assertTrue("game box asked", Host.idleUntil(() -> box[0] != null, 20000));
        // Lets 1500 ms of main-looper time pass before the udid is answered, so the answer arrives
        // late.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        box[0].onGetUdId("1234567");
        // The late udid must not start a second init, which initCalls staying at 1 confirms.
        assertTrue("onInitFinished", Host.idleUntil(() -> finished != null, 20000));
        Host.idleFor(1000);
        assertEquals(1, initCalls);
    }

    @Test
    public void initWithKeptSessionEndsWithThatUser() throws Exception {
        // Signs in on the server and stores the issued uid and state as if kept from an earlier
        // run. Init must then restore that user, and with debug enabled the latest alert dialog's
        // title must be the SDK version prompt followed by the version.
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(activity).setGameKey("40027")
                .setDebugEnabled(true).build());
        JSONObject session = signIn("player", "123456");
        new UserInfo().update(new JSONObject().put("uid", session.get("uid")).put("state", session.get("state")));
        Object[] result = init();
        assertEquals(true, result[0]);
        assertEquals("100001", ((User) result[1]).getUid());
        assertEquals("玩家一号", ((User) result[1]).getNick());
        assertEquals(ResourceUtils.getString("m4399_ope_prompt_sdk_version") + "2.34.0.12",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void initWithEndedSessionEndsWithoutUser() throws Exception {
        // A state the server never issued: init ends with no user and clears the stored state to
        // an empty string.
        new UserInfo().update(new JSONObject().put("uid", "100001").put("state", "not-issued"));
        assertEquals(false, init()[0]);
        assertEquals("", SdkCore.getInstance().getUserInfo().getState());
    }

    @Test
    public void oldSdkTokenIsSentForExchangeAndCleared() throws Exception {
        // Seeds the old storage with a URL-safe Base64 "name|token" entry. Init must send that
        // token to the exchange endpoint and then remove the entry.
        activity.getSharedPreferences("yj_sdk_config", 0).edit().putString("userinfo", android.util.Base64.encodeToString(
                "player|0f856cba1fa217f297d05cc1c975ac1d".getBytes("UTF-8"), android.util.Base64.URL_SAFE)).commit();
        init();
        // Matches the logged text only up to the token and its trailing comma, so other parameters
        // may follow it.
        assertTrue(Host.idleUntil(() -> StubServerProcess.requests()
                .contains("oauth-exchangeToken.html {accessToken=0f856cba1fa217f297d05cc1c975ac1d,"), 10000));
        assertFalse(activity.getSharedPreferences("yj_sdk_config", 0).contains("userinfo"));
    }

    @Test
    public void resultMessages() {
        // Known codes map to fixed texts; an unknown code such as 99999 falls back to the
        // unknown-circumstance string resource.
        assertEquals("登录成功", OperateCenter.getResultMsg(16));
        assertEquals("用户取消登录", OperateCenter.getResultMsg(18));
        assertEquals(activity.getString(ResourceUtils.getStringId("m4399_ope_sdk_unknown_circumstance")),
                OperateCenter.getResultMsg(99999));
    }

    @Test
    public void callsBeforeInitAnswerTheirFailure() {
        // With the config cleared, every call below answers at once with no idling: login reports
        // false and -153, recharge reports -153 with the process-killed text, and
        // checkBindPhoneState reports -4. isLogin is false, cached accounts are null, and
        // showGameForum only has to not throw.
        OperateCenter.getInstance().setConfig(null);
        // One array collects the answers from the different callbacks, and slot 0 is reused for
        // the bind state.
        final Object[] login = new Object[3];
        OperateCenter.getInstance().login(activity, (ok, code, user) -> {
            login[0] = ok;
            login[1] = code;
        });
        assertEquals(false, login[0]);
        assertEquals(-153, login[1]);
        OperateCenter.getInstance().recharge(activity, 6, "元宝", "s1", (ok, code, msg) -> login[2] = code + msg);
        assertEquals("-153" + ResourceUtils.getString("m4399_ope_process_killed"), login[2]);
        assertFalse(OperateCenter.getInstance().isLogin());
        OperateCenter.getInstance().checkBindPhoneState((state, msg) -> login[0] = state);
        assertEquals(-4, login[0]);
        assertNull(OperateCenter.getInstance().getCacheAccounts());
        OperateCenter.getInstance().showGameForum(activity);
    }

    @Test
    public void statisticsEventIsSignedAsTheServerChecks() throws Exception {
        init();
        // Reports event 30 after init, waits for the server to log it, then expects the event to
        // be marked as reported today.
        ResultNotifier.reportEvent(30);
        assertTrue(Host.idleUntil(() -> StubServerProcess.requests().contains("stat-event.html"), 10000));
        // The extra idle gives the server's reply time to be handled before hasReportedToday is
        // read.
        Host.idleFor(1000);
        assertTrue(ResultNotifier.hasReportedToday(30));
    }

    @Test
    public void destroyReleasesModules() throws Exception {
        init();
        // The instance is captured before destroy, so a new object from getInstance afterwards
        // shows the old one was released.
        Object updateManager = cn.m4399.operate.control.update.UpdateManager.getInstance();
        OperateCenter.getInstance().destroy();
        assertNotNull(updateManager);
        assertTrue(updateManager != cn.m4399.operate.control.update.UpdateManager.getInstance());
    }
}
