/*
 * Exercises OperateCenter's account calls under Robolectric against StubServerProcess: login,
 * login from a kept session, logout, switchAccount, cached usernames, activation, the vip notice
 * and the login page's failure paths. setUp starts the server, configures the SDK and waits until
 * init reports back. The shared listener appends every login or switch result to logins, and the
 * init listener appends every logout callback to logouts. Tests therefore read lastLogin() or
 * count entries. webLogin opens the login page, answers it through WebLogin as a named player, and
 * asserts that exactly one result was added.
 */
package cn.m4399.operate.control.accountcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.example.WebLogin;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.User;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.GetActivationCodeActivity;
import cn.m4399.operate.ui.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {
    private final OperateCenter center = OperateCenter.getInstance();
    /**
     * One {ok, code, user} entry for each login callback, in arrival order.
     */
    private final List<Object[]> logins = new ArrayList<>();
    /**
     * The isExit flag passed to each onUserAccountLogout call.
     */
    private final List<Boolean> logouts = new ArrayList<>();
    private final OperateCenter.OnLoginFinishedListener listener = (ok, code, user) -> logins.add(new Object[]{ok, code, user});
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey("40027").build());
        // An array so the anonymous listener can set it; tests must not call login before init has
        // finished.
        final boolean[] inited = {false};
        center.init(game, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                inited[0] = true;
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
            }

            @Override
            public void onUserAccountLogout(boolean isExit) {
                logouts.add(isExit);
            }
        });
        // Only onInitFinished is waited for; the other callbacks may fire at any later point.
        assertTrue(Host.idleUntil(() -> inited[0], 20000));
    }

    private Object[] lastLogin() {
        // List.get throws when no login has been reported, so this is read only after a callback.
        return logins.get(logins.size() - 1);
    }

    /** login (or switchAccount) through the web page as the given player; answers the login page. */
    private LoginActivity webLogin(String name, boolean switchAccount) throws Exception {
        // Counted before the call so the check below proves this login added exactly one result.
        int before = logins.size();
        if (switchAccount) center.switchAccount(game, listener);
        else center.login(game, listener);
        // The SDK starts LoginActivity from the game; TestGame.started waits up to the limit for
        // that intent.
        Intent page = TestGame.started(game, LoginActivity.class, 15000);
        assertNotNull("login page opened", page);
        LoginActivity activity = WebLogin.play(page, name, "123456").get();
        // The result must already be reported by the time play has returned.
        assertEquals(before + 1, logins.size());
        return activity;
    }

    @Test
    public void loginOnWebPageThenFromKeptSession() throws Exception {
        webLogin("player", false);
        assertEquals(true, lastLogin()[0]);
        assertEquals(16, lastLogin()[1]);
        assertEquals("player", ((User) lastLogin()[2]).getName());

        // A second login with the session kept must report success without starting the login page
        // again.
        center.login(game, listener);
        Host.idleUntil(() -> logins.size() == 2, 10000);
        assertEquals(true, lastLogin()[0]);
        assertEquals("100001", ((User) lastLogin()[2]).getUid());
        // A null here means no login page intent appeared within the 1000 limit.
        assertNull(TestGame.started(game, LoginActivity.class, 1000));
    }

    @Test
    public void isLoginAndCurrentAccountFollowTheSession() throws Exception {
        assertFalse(center.isLogin());
        // Before any login the current account is still returned, but with an empty state.
        assertEquals("", center.getCurrentAccount().getState());
        webLogin("minor", false);
        assertTrue(center.isLogin());
        User user = center.getCurrentAccount();
        assertEquals("100002", user.getUid());
        assertEquals("小玩家", user.getNick());
        // The account's state is the same value the SDK keeps in its user info.
        assertEquals(SdkCore.getInstance().getUserInfo().getState(), user.getState());
        assertTrue(user.isActivated());
    }

    @Test
    public void logoutEndsTheSessionOnBothSides() throws Exception {
        webLogin("player", false);
        // Saved before logout clears it, to find the matching logout request in the server log.
        String state = center.getCurrentAccount().getState();
        center.logout();
        assertTrue(Host.idleUntil(() -> logouts.size() == 1, 10000));
        // A plain logout() reports isExit as false.
        assertEquals(false, logouts.get(0));
        assertFalse(center.isLogin());
        assertEquals("", SdkCore.getInstance().getUserInfo().getState());
        // The server's log must hold a logout request for that state that was answered with 200.
        assertTrue(StubServerProcess.requests().lines()
                .anyMatch(l -> l.contains("oauth-logout.html") && l.contains("state=" + state) && l.endsWith("-> 200")));
    }

    @Test
    public void switchAccountLogsOutLocallyThenLogsInAnother() throws Exception {
        webLogin("player", false);
        webLogin("minor", true);
        assertEquals("minor", ((User) lastLogin()[2]).getName());
        assertEquals("100002", center.getCurrentAccount().getUid());
        // Switching signs in the second player without any onUserAccountLogout call.
        assertTrue(logouts.isEmpty());
    }

    @Test
    public void cacheAccountsKeepRecentUsernames() throws Exception {
        assertNull(center.getCacheAccounts());
        webLogin("player", false);
        webLogin("minor", true);
        // The most recent username comes first.
        assertArrayEquals(new String[]{"minor", "player"}, center.getCacheAccounts());
        // Removal returns true for a name that is present and false for one that has already gone;
        // once both are removed, the getter returns null as it did before any login.
        assertTrue(center.removeCacheAccount("player"));
        assertFalse(center.removeCacheAccount("player"));
        assertTrue(center.removeCacheAccount("minor"));
        assertNull(center.getCacheAccounts());
    }

    @Test
    public void unactivatedAccountIsActivatedWithTheGoodCodeOnly() throws Exception {
        // The newbie login still reports success, and the login page then starts the activation
        // screen.
        LoginActivity page = webLogin("newbie", false);
        assertEquals(true, lastLogin()[0]);
        Intent screen = TestGame.started(page, CommonActivity.class, 15000);
        assertNotNull("activation screen opened", screen);
        assertEquals(2, screen.getIntExtra("fragment_type", -1));
        ActivityController<CommonActivity> activation = Robolectric.buildActivity(CommonActivity.class, screen).setup();
        CommonActivity activity = activation.get();
        EditText code = activity.findViewById(ResourceUtils.getId("activation_code_edit"));

        code.setText("WRONG-CODE");
        activity.findViewById(ResourceUtils.getId("activation_sure")).performClick();
        // A wrong code is refused with a toast and leaves the account unactivated.
        assertTrue(Host.idleUntil(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(center.getCurrentAccount().isActivated());

        // "get a code": the page's button hands the code to the JS bridge, as its script would
        activity.findViewById(ResourceUtils.getId("activation_go_code_wap")).performClick();
        Intent get = TestGame.started(activity, GetActivationCodeActivity.class, 15000);
        GetActivationCodeActivity codePage = Robolectric.buildActivity(GetActivationCodeActivity.class, get).setup().get();
        // Gives the code page time to load its URL before that URL is read.
        Host.idleFor(200);
        // The page's HTML is fetched again from the URL the WebView last loaded, because
        // Robolectric's WebView runs no script.
        String html = WebLogin.get(Shadows.shadowOf(WebLogin.webView(codePage)).getLastLoadedUrl());
        Matcher given = Pattern.compile("onRequestFinished\\('([^']+)'\\)").matcher(html);
        assertTrue(given.find());
        codePage.onRequestFinished(given.group(1));
        // Hands the code page's result intent back to the activation screen as an activity result,
        // which must fill the code field.
        Shadows.shadowOf(activity).receiveResult(get, Activity.RESULT_OK, Shadows.shadowOf(codePage).getResultIntent());
        assertEquals(given.group(1), code.getText().toString());
        activity.findViewById(ResourceUtils.getId("activation_sure")).performClick();
        // With the correct code the screen finishes and the account becomes activated.
        assertTrue(Host.idleUntil(activity::isFinishing, 10000));
        assertTrue(center.getCurrentAccount().isActivated());
    }

    @Test
    public void vipAccountIsShownItsServiceQq() throws Exception {
        webLogin("vip", false);
        // After a vip login, the latest dialog shown must mention the service number in its
        // message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(ResourceUtils.getId("tv_dialog_msg"));
        assertTrue(message.getText().toString().contains("800040027"));
    }

    @Test
    public void closingTheLoginPageFailsWithCancelCode() throws Exception {
        center.login(game, listener);
        Intent page = TestGame.started(game, LoginActivity.class, 15000);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, page).setup();
        // A back press and then the rest of the lifecycle must report a failed login with code 18
        // and leave no session.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(false, lastLogin()[0]);
        assertEquals(18, lastLogin()[1]);
        assertFalse(center.isLogin());
    }

    @Test
    public void loginPageFallsBackToBackupUrlAndRefusesARedirectWithoutSession() throws Exception {
        center.login(game, listener);
        Intent page = TestGame.started(game, LoginActivity.class, 15000);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
        WebView view = WebLogin.webView(activity);
        ShadowWebView shadow = Shadows.shadowOf(view);
        // Simulates a host-lookup failure on the first URL; the page must then load the backup_url
        // carried by the intent.
        shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", shadow.getLastLoadedUrl());
        String backup = page.getStringExtra("backup_url");
        assertEquals(backup, shadow.getLastLoadedUrl());
        String redirect = Uri.parse(backup).getQueryParameter("redirect_uri");
        // A redirect carrying an error instead of a session must be intercepted, reported as a
        // failed login and close the page.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, redirect + "?error=access_denied"));
        assertEquals(false, lastLogin()[0]);
        assertEquals(19, lastLogin()[1]);
        assertTrue(activity.isFinishing());
    }
}
