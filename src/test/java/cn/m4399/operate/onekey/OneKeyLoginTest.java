/*
 * Drives the SDK's one-key phone login under Robolectric. Each test sets the SIM's operator code
 * and number, calls OperateCenter.login, and then checks one of two outcomes: the user handed to
 * the callback, or a fall-through to LoginActivity with no callback at all. setUp starts
 * StubServerProcess, turns the switch on with oneKeySwitch(1), and grants the phone permissions
 * before TestGame.init. tearDown turns the switch off again. Callbacks collect in logins, which
 * loggedIn polls. One path stops at WoLoginActivity, which unicomPage builds from the started
 * intent so the test can click through its views.
 */
package cn.m4399.operate.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.control.onekey.wo.WoLoginActivity;
import cn.m4399.operate.ui.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    /**
     * Reconfigured by every setUp, so each test logs in with game key 40027 against a freshly set
     * up host activity.
     */
    private final OperateCenter center = OperateCenter.getInstance();
    /**
     * One entry per login callback, shaped {ok, code, user}. loggedIn requires exactly one entry,
     * and the fall-back tests require none.
     */
    private final List<Object[]> logins = new ArrayList<>();
    private Activity game;

    /**
     * Posts a form body to the stub's func_switch endpoint: 1 in setUp turns the
     * sdk_third_login_swith key on, and 0 in tearDown turns it off. Any reply other than HTTP 200
     * fails the test.
     */
    private static void oneKeySwitch(int value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.sdk-host.example/stub/func_switch").openConnection();
        c.setDoOutput(true);
        // The body is written and its stream closed by try-with-resources before getResponseCode
        // reads the reply.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("key=sdk_third_login_swith&value=" + value).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        // Switched on before TestGame.init and before any test's login call.
        oneKeySwitch(1);
        // Android guards the SIM line number that sim() sets behind these phone and SMS
        // permissions, so they are granted up front.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey("40027").build());
        TestGame.init(game);
    }

    @After
    public void tearDown() throws Exception {
        oneKeySwitch(0);
    }

    /** The device's SIM: its operator code and its number. */
    private static void sim(String operator, String number) {
        // The shadow of the application's TelephonyManager answers whatever operator and line
        // number the test sets here.
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        Shadows.shadowOf(tm).setSimOperator(operator);
        Shadows.shadowOf(tm).setLine1Number(number);
    }

    private void login() {
        // The lambda only records the callback. Assertions happen later, once loggedIn has waited
        // for it.
        center.login(game, (ok, code, user) -> logins.add(new Object[]{ok, code, user}));
    }

    private User loggedIn() throws Exception {
        // Gives the flow up to 15000 ms to call back exactly once. The callback must report ok as
        // true and code 16, and its third value is returned as the User.
        assertTrue(Host.idleUntil(() -> logins.size() == 1, 15000));
        assertEquals(true, logins.get(0)[0]);
        assertEquals(16, logins.get(0)[1]);
        return (User) logins.get(0)[2];
    }

    private WoLoginActivity unicomPage() throws Exception {
        // Looks for the intent the game started for WoLoginActivity, allowing 15000 ms. A null
        // result fails with the message "the carrier step".
        Intent page = TestGame.started(game, WoLoginActivity.class, 15000);
        assertNotNull("the carrier step", page);
        // The number set in setUp's test, 18600000002, must arrive masked: the first three and
        // last four digits are kept, giving 186****0002.
        assertEquals("186****0002", page.getStringExtra("UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO"));
        // The activity is built from the started intent so it receives that intent's extras,
        // including the masked number.
        return Robolectric.buildActivity(WoLoginActivity.class, page).setup().get();
    }

    @Test
    public void telecomPhoneWithOneAccountLogsItIn() throws Exception {
        sim("46011", "13300000001");
        login();
        User user = loggedIn();
        assertEquals("100301", user.getUid());
        assertEquals("ctplayer", user.getName());
        assertTrue(center.isLogin());
        // The stub's request log must contain the access code formed as "CT-" plus the SIM number,
        // here CT-13300000001.
        assertTrue(StubServerProcess.requests().contains("accessCode=CT-13300000001"));
    }

    @Test
    public void unicomPhoneWithSeveralAccountsLogsInThePickedOne() throws Exception {
        sim("46001", "18600000002");
        login();
        WoLoginActivity page = unicomPage();
        ((CheckBox) page.findViewById(ResourceUtils.getId("ct_auth_privacy_checkbox"))).setChecked(true);
        // The privacy checkbox is checked first, and only then is the login button clicked.
        page.findViewById(ResourceUtils.getId("ct_account_login_btn")).performClick();
        // The account picker appears as a dialog, so the test waits until the latest shadowed
        // dialog is actually showing.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("186****0002", ((TextView) dialog.findViewById(ResourceUtils.getId("m4399_ope_id_tv_title"))).getText().toString());
        ListView list = dialog.findViewById(ResourceUtils.getId("m4399_ope_id_lv"));
        // The adapter count includes footer rows, so subtracting them leaves the two accounts
        // bound to this number.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Position 1 is the second account. Its login button picks it, and the callback must then
        // carry uid 100303.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("cutwo", ((TextView) second.findViewById(ResourceUtils.getId("m4399_ope_id_tv_title"))).getText().toString());
        second.findViewById(ResourceUtils.getId("m4399_ope_id_tv_login")).performClick();
        User user = loggedIn();
        assertEquals("100303", user.getUid());
        assertEquals("cutwo", user.getName());
    }

    @Test
    public void cancellingTheCarrierPageFallsBackToTheWebLogin() throws Exception {
        sim("46001", "18600000002");
        login();
        // Pressing the page's return view abandons the carrier step. The web LoginActivity must
        // start next, and no login callback may arrive.
        unicomPage().findViewById(ResourceUtils.getId("ct_account_nav_return")).performClick();
        assertNotNull(TestGame.started(game, LoginActivity.class, 15000));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void phoneWithoutAccountFallsBackToTheWebLogin() throws Exception {
        // This number has no account, so login goes straight to the web LoginActivity and the
        // callback never runs.
        sim("46003", "13399999999");
        login();
        assertNotNull(TestGame.started(game, LoginActivity.class, 15000));
        assertTrue(logins.isEmpty());
    }
}
