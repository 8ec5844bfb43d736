/*
 * Drives the SDK adapter through the calls a QuickSDK host makes, and records every notifier
 * callback in the told list as a string. setUp starts the server, sets portrait orientation and
 * the app key in AppConfig, and registers all five notifiers. It then calls init and waits for
 * "init", and every test relies on that order. loginPage starts login and returns the
 * LoginActivity intent the adapter launched. Tests either play that intent through WebLogin or
 * build the page and close it. Assertions check the last entry of told or whether it contains an
 * entry.
 */
package com.quicksdk.apiadapter.sj4399;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.example.Host;
import cn.m4399.example.StubServerProcess;
import cn.m4399.example.WebLogin;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The QuickSDK host drives the adapter: init, login, role info, logout and exit reach its notifiers. */
@RunWith(RobolectricTestRunner.class)
public class QuickSdkAdapterTest {

    /**
     * One entry per callback in arrival order; each entry is prefixed with the event name, so
     * tests can match on the prefix.
     */
    private final List<String> told = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The "portrait" value here is read back after init as orientation 1.
        AppConfig.getInstance().setConfigValue("screenOrientation", "portrait");
        AppConfig.getInstance().setConfigValue("channel_app_key", "40027");
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {
                    public void onSuccess() {
                        told.add("init");
                    }

                    public void onFailed(String message, String trace) {
                        told.add("init failed " + message);
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    public void onSuccess(UserInfo userInfo) {
                        told.add("login " + userInfo);
                    }

                    public void onFailed(String message, String trace) {
                        told.add("login failed " + message);
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    public void onSuccess(UserInfo userInfo) {
                        told.add("switch " + userInfo);
                    }

                    public void onFailed(String message, String trace) {
                        told.add("switch failed " + message);
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    public void onSuccess() {
                        told.add("logout");
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    public void onSuccess() {
                        told.add("exit");
                    }
                });
        SdkAdapter.getInstance().init(activity);
        // Waits up to 20 s for the init success callback.
        assertTrue(Host.idleUntil(() -> told.contains("init"), 20000));
        assertEquals(1, OperateCenter.getInstance().getConfig().getOrientation());
    }

    private Intent loginPage() throws Exception {
        UserAdapter.getInstance().login(activity);
        final Intent[] page = {null};
        // Polls until the adapter has started an activity; the intent is kept in a one-element
        // array because the lambda cannot assign a local variable.
        Host.idleUntil(() -> (page[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null, 15000);
        assertNotNull(page[0]);
        assertEquals(LoginActivity.class.getName(), page[0].getComponent().getClassName());
        return page[0];
    }

    @Test
    public void loginRoleInfoAndLogoutReachTheHost() throws Exception {
        WebLogin.play(loginPage(), "player", "123456");
        assertTrue(Host.idleUntil(() -> told.get(told.size() - 1).startsWith("login "), 5000));
        String login = told.get(told.size() - 1);
        String state = SdkCore.getInstance().getUserInfo().getState();
        // The login string carries uid, userName and a token equal to the SDK's current state.
        assertTrue(login, login.startsWith("login UserInfo{uid=100001, userName=player, token=" + state));
        assertTrue(login, login.endsWith("realName=1, age=18}"));

        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s-1");
        UserAdapter.getInstance().setGameRoleInfo(activity, role, true);
        role.setServerID("s-2");
        UserAdapter.getInstance().setGameRoleInfo(activity, role, false);
        // The role was set with true and then with false, yet the stored server is still "s-1", so
        // the second call did not replace it.
        assertEquals("s-1", new JSONObject(SdkCore.getInstance().getUserInfo().buildFullJson()).optString("server"));

        UserAdapter.getInstance().logout(activity);
        assertTrue(Host.idleUntil(() -> told.contains("logout"), 10000));
        // After logout the adapter reports no user.
        assertEquals(null, UserAdapter.getInstance().getUserInfo(activity));
    }

    @Test
    public void aClosedLoginPageReachesTheLoginNotifiersFailure() throws Exception {
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, loginPage()).setup();
        // Backing out and then destroying the login page ends login without a user, which is
        // expected to reach the login notifier's failure.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        // The wait's result is not checked; the assertion below prints the whole list if the entry
        // never arrives.
        Host.idleUntil(() -> told.get(told.size() - 1).startsWith("login failed 登录失败,code:"), 10000);
        assertTrue(told.toString(), told.get(told.size() - 1).startsWith("login failed 登录失败,code:"));
    }

    @Test
    public void exitConfirmedTellsTheHostAndFinishesTheActivity() throws Exception {
        SdkAdapter.getInstance().exit(activity);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertNotNull(quit);
        // Confirming the exit dialog through its alert_sure button tells the exit notifier and
        // finishes the activity.
        quit.findViewById(ResourceUtils.getId("alert_sure")).performClick();
        assertTrue(Host.idleUntil(() -> told.contains("exit"), 5000));
        assertTrue(activity.isFinishing());
    }
}
