/*
 * Drives the recharge flow end to end under Robolectric against the server that StubServerProcess
 * starts, and checks three things: the game's finish callback, the cashier's views, and the
 * request log that requests() returns. Each test signs in with loginAs, opens the cashier with
 * recharge and chooses a channel with pick. It then either plays the web pay page through
 * payOnPage or waits on result(). The shared finished reference holds the last callback's
 * [success, code, msg], so tests that recharge twice reset it to null first. loginAs must run
 * before recharge, and recharge sets the cashier field that grid, channels, pick and payOnPage all
 * read.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.example.ExampleGame;
import cn.m4399.example.Host;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCenter;
import cn.m4399.operate.PorderColumns;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.result.PaySuccessFragment;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import com.arcsoft.hpay100.net.HttpRequestHelper;

/** Recharge as a game and a player use it: the cashier, the channels, the result, coupons. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Holds the arguments of the latest finish callback; result() polls it until it is non-null,
     * so a value left from an earlier recharge would be returned at once unless it is set back to
     * null.
     */
    private final AtomicReference<Object[]> finished = new AtomicReference<>();
    /**
     * Passed to every recharge call; each callback overwrites finished, so only the last answer is
     * kept.
     */
    private final OperateCenter.OnRechargeFinishedListener listener = (success, code, msg) -> {
        System.out.println("[pay] onRechargeFinished " + success + ", " + code + ", " + msg);
        finished.set(new Object[]{success, code, msg});
    };
    private ExampleGame game;
    /**
     * Built from the intent the latest recharge started and replaced by every recharge call.
     */
    private RechargeActivity cashier;

    @Before
    public void startServer() throws Exception {
        // Runs before every test; the log that requests() reads is one growing string, which is
        // why recharge only looks at the part after its mark.
        StubServerProcess.start();
    }

    /** Signs in at the stand-in's login page, keeps the session as the SDK keeps it, inits (unless that user is signed in). */
    private void loginAs(String username) throws Exception {
        // The game activity is rebuilt on every call, even when the check below returns early
        // without signing in.
        game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        // Sign-in is skipped only when the SDK already holds a session for this same username, so
        // repeated calls in one process reuse it.
        if (OperateCenter.getInstance().isLogin() && username.equals(SdkCore.getInstance().getUserInfo().getUsername())) {
            return;
        }
        String host = "https://api.sdk-host.example";
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/oauth2/authorize.do?client_id=sdk&redirect_uri="
                + URLEncoder.encode(host + "/oauth2/callback.html", "UTF-8")).openConnection();
        // Redirects are not followed so that the Location header, whose query string carries the
        // session fields, can be read here.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        // Writing a body sends the form as a POST; the password is the same for every username.
        c.getOutputStream().write(("username=" + username + "&password=123456").getBytes("UTF-8"));
        String location = c.getHeaderField("Location");
        org.json.JSONObject session = new org.json.JSONObject();
        // Splits the query after the first '?' into pairs; the limit of 2 keeps any '=' inside a
        // value, and values are URL-decoded, so "?state=a%3Db&uid=1" gives
        // {"state":"a=b","uid":"1"}.
        for (String pair : location.substring(location.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            session.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        // The current activity and the stored "user_info" session are both set before init runs,
        // so init finds the signed-in user.
        SdkCore.getInstance().setCurrentActivity(game);
        SdkCore.getInstance().storeString("user_info", session.toString());
        game.run("init");
        // Waits up to 20 s for the SDK to report a login whose state equals the one from this
        // redirect, which rules out a session left from an earlier sign-in.
        assertTrue("logged in", Host.idleUntil(() -> OperateCenter.getInstance().isLogin()
                && session.getString("state").equals(SdkCore.getInstance().getUserInfo().getState()), 20000));
    }

    /** The game's recharge call; the cashier it opens, once its balance and coupons have arrived. */
    private void recharge(int amount) throws Exception {
        // Marks the current log length; the wait below looks only at requests sent after this
        // point.
        int mark = requests().length();
        OperateCenter.getInstance().recharge(game, amount, "元宝", "server-1",
                listener);
        // recharge only records the started intent on the game; the cashier is built from that
        // intent here so the test controls its lifecycle.
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        cashier = Robolectric.buildActivity(RechargeActivity.class, started).setup().get();
        // Waits for both the coupon query and the balance request since the mark, then idles 300
        // ms so their answers can reach the views.
        Host.idleUntil(() -> requests().substring(mark).contains("coupon-query.html") && requests().substring(mark).contains("ac=balance"), 10000);
        Host.idleFor(300);
    }

    private GridView grid() {
        return (GridView) cashier.findViewById(ResourceUtils.getId("cashier_channels"));
    }

    /**
     * Lists each channel's sdkName in grid order and appends "(x)" to items the adapter reports as
     * disabled; tests compare the whole list as one string.
     */
    private List<String> channels() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            names.add(((PayIco) grid().getAdapter().getItem(i)).sdkName + (grid().getAdapter().isEnabled(i) ? "" : "(x)"));
        }
        return names;
    }

    /**
     * Clicks the first grid position whose sdkName matches, passing the position as both index and
     * id; the test fails if no item has that name.
     */
    private void pick(String name) {
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            if (((PayIco) grid().getAdapter().getItem(i)).sdkName.equals(name)) {
                grid().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /**
     * Waits up to 20 s for the listener, then returns [success, code, msg].
     */
    private Object[] result() throws Exception {
        assertTrue("game told", Host.idleUntil(() -> finished.get() != null, 20000));
        return finished.get();
    }

    /**
     * Wraps the checked exception so this method can be called inside idleUntil lambdas.
     */
    private static String requests() {
        try {
            return StubServerProcess.requests();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns group 1 of the last match in the whole log, or null if nothing matches; with
     * pay_type=1 logged before pay_type=39, the pattern "pay_type=(\\d+)" gives "39".
     */
    private static String last(String regex) {
        Matcher m = Pattern.compile(regex).matcher(requests());
        String found = null;
        while (m.find()) found = m.group(1);
        return found;
    }

    /** The player on the web pay page: the page's "done" link, as the page's WebView would open it. */
    private String payOnPage(boolean paid) throws Exception {
        // Waits for the "PayWebDialog" fragment, then idles 200 ms so its WebView has loaded a
        // URL.
        assertTrue(Host.idleUntil(() -> cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null, 10000));
        Host.idleFor(200);
        DialogFragment page = (DialogFragment) cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        WebView web = page.getDialog().findViewById(ResourceUtils.getId("pay_webview"));
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // Takes the value of the order= parameter; for ".../pay?order=P12&x=1" this gives "P12".
        String porder = url.replaceAll(".*order=([^&]+).*", "$1");
        if (paid) {
            // For the paid case, appends the order id to stub-paid.txt in the parent of the
            // stub.classes directory before the page is fetched; the paid test then expects a
            // success answer.
            File file = new File(new File(System.getProperty("stub.classes")).getParentFile(), "stub-paid.txt");
            Files.write(file.toPath(), (porder + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the Scanner return the whole stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The leading greedy (?s).* means this picks the last href in the page whose value
        // contains ac=display.
        String done = html.replaceAll("(?s).*href=\"([^\"]*ac=display[^\"]*)\".*", "$1");
        // Passes that link to the WebView's client as a page start, the way the page's own
        // navigation would; callers then wait for the game's answer.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, done, null);
        return porder;
    }

    @Test
    public void cashierShowsTheConfiguredChannelsByAmountAndExcess() throws Exception {
        loginAs("player");
        recharge(600);
        // At 600 the card channel is listed but disabled, and the phone and SMS channels are
        // absent.
        assertEquals("[网银支付, 充值卡(x), 微信支付, QQ钱包, 柚币兑换]", channels().toString());
        TextView amount = (TextView) cashier.findViewById(ResourceUtils.getId("cashier_amount"));
        assertTrue(amount.getText().toString().contains("600"));
        cashier.finish();
        // Closing the cashier without choosing a channel answers code 6001.
        assertEquals(6001, result()[1]);

        finished.set(null);
        // With excess support on, an amount of 25 also lists the phone and SMS channels and
        // enables card; finally resets the flag so later tests see the default.
        OperateCenter.getInstance().setSupportExcess(true);
        try {
            recharge(25);
            assertEquals("[网银支付, 充值卡, 微信支付, QQ钱包, 柚币兑换, 话费充值, 短信支付]", channels().toString());
        } finally {
            OperateCenter.getInstance().setSupportExcess(false);
        }
    }

    @Test
    public void webPayUnpaidEndsInFailureAndPaidInSuccess() throws Exception {
        loginAs("player");
        recharge(60);
        pick("网银支付");
        String porder = payOnPage(false);
        assertTrue(requests().contains("billing.example/sdk_pay_notify.php"));
        // The web channel's order notify carries pay_type 1.
        assertEquals("1", last("billing.example/sdk_pay_notify.php \\{[^\n]*pay_type=(\\d+)"));
        Object[] unpaid = result();
        assertEquals(false, unpaid[0]);
        // An unpaid page ends in failure with code 0, the result fragment is shown, and the stored
        // order has status 2.
        assertEquals(0, unpaid[1]);
        assertTrue(cashier.getSupportFragmentManager().findFragmentById(ResourceUtils.getId("frag_content")) instanceof PayResultFragment);
        assertTrue(orders().contains("\"" + porder + "\",2]"));

        finished.set(null);
        recharge(60);
        pick("网银支付");
        porder = payOnPage(true);
        Object[] paid = result();
        assertEquals(true, paid[0]);
        // A paid order answers 9000 with the success text, shows PaySuccessFragment, stores status
        // 1 and then triggers a new-pay coupon request.
        assertEquals(9000, paid[1]);
        assertEquals(ResourceUtils.getString("m4399_rec_result_success"), paid[2]);
        assertTrue(cashier.getSupportFragmentManager().findFragmentById(ResourceUtils.getId("frag_content")) instanceof PaySuccessFragment);
        assertTrue(orders().contains("\"" + porder + "\",1]"));
        assertTrue(Host.idleUntil(() -> requests().contains("gbcoupon-getNewPay.html"), 5000));
    }

    private static String orders() {
        // Reads the order list JSON kept in the "m4399_rec_orders" preferences, or "[]" when
        // nothing is stored.
        return SdkCore.getInstance().getContext().getSharedPreferences("m4399_rec_orders", 0)
                .getString(PorderColumns.orderKey, "[]");
    }

    @Test
    public void payConfigStatusAndTimesDecideTheChannelsAndNullClearsThem() throws Exception {
        loginAs("player");
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.sdk-host.example/openapiv2/sdk-config.html").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("gamekey=40027".getBytes("UTF-8"));
        // The served pay config is fetched once, and every case below edits a copy made through
        // toString, so served stays unchanged for the restore in finally.
        org.json.JSONObject served = new org.json.JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("result").getJSONObject("pay_config");
        PayCenter center = new PayCenter(game);
        try {
            // Status -1 disables some channels and leaves others enabled, as the expected list
            // shows.
            center.applyConfig(new org.json.JSONObject(served.toString()).put("status", -1));
            recharge(60);
            assertEquals("[网银支付(x), 充值卡(x), 微信支付, QQ钱包, 柚币兑换, 话费充值(x)]", channels().toString());
            // A null config empties the grid.
            center.applyConfig(null);
            recharge(60);
            assertEquals("[]", channels().toString());
            org.json.JSONObject dated = new org.json.JSONObject(served.toString());
            // A start time in this form counts as unreadable, so picking the channel shows the
            // maintenance notice "1正在维护" instead of the pay page.
            dated.getJSONArray("channels").getJSONObject(0).put("starttime", "2026-01-01");
            center.applyConfig(dated);
            recharge(60);
            pick("网银支付");
            Host.idleFor(300);
            TextView notice = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("instruction"));
            assertEquals("unreadable start time: closed", "1正在维护", notice.getText().toString());
            org.json.JSONObject untimed = new org.json.JSONObject(served.toString());
            // With neither a start nor an end time, the same channel opens the pay page.
            untimed.getJSONArray("channels").getJSONObject(0).remove("starttime");
            center.applyConfig(untimed);
            recharge(60);
            pick("网银支付");
            assertTrue("no start or end time: open", Host.idleUntil(() -> cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null, 10000));
        } finally {
            // Restores the served config so the channels this test changed do not leak into later
            // tests.
            center.applyConfig(served);
        }
    }

    @Test
    public void youbiExchangeUsesTheFetchedBalanceAndAnswersUnpaid() throws Exception {
        loginAs("player");
        recharge(60);
        pick("柚币兑换");
        Object[] answer = result();
        assertEquals(false, answer[0]);
        assertEquals(7002, answer[1]);
        assertEquals("兑换未到账", answer[2]);
        // The youbi exchange answers unpaid with code 7002 and "兑换未到账", after an ac=exchange
        // request.
        assertTrue(requests().contains("ac=exchange"));
    }

    @Test
    public void channelUnderMaintenanceShowsTheNoticeAndOrdersNothing() throws Exception {
        loginAs("player");
        recharge(60);
        // Counts order requests by splitting on their patterns; limit -1 keeps trailing empty
        // pieces, so the count stays exact even when a match ends the log.
        int before = requests().split("sdk_pay_notify.php\\?ac=api|ac=api", -1).length;
        pick("QQ钱包");
        Host.idleFor(300);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("instruction"));
        assertEquals("QQ钱包维护中，请选择其他充值方式", notice.getText().toString());
        // An unchanged count shows that picking a channel under maintenance sent no order, and the
        // game got no answer.
        assertEquals(before, requests().split("sdk_pay_notify.php\\?ac=api|ac=api", -1).length);
        assertTrue(finished.get() == null);
    }

    @Test
    public void phonePayAsksTheNumberThenOrdersAndKeepsIt() throws Exception {
        loginAs("player");
        recharge(10);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        pick("话费充值");
        Host.idleFor(200);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // Sends a touch-down to the dialog before the phone number is typed.
        ask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((TextView) ask.findViewById(ResourceUtils.getId("edt_tel"))).setText("13800000000");
        // Confirming the number is what sends the phone order and opens the pay page.
        ask.findViewById(ResourceUtils.getId("alert_sure")).performClick();
        payOnPage(false);
        assertEquals(false, result()[0]);
        // The lookahead keeps only log lines that contain pay_type=39, and the phone value is read
        // from that line.
        assertEquals("13800000000", last("\\{(?=[^\n]*pay_type=39)[^\n]*phone=(\\d*)"));
        // The number is kept in the default preferences under "REGISTERPHONE".
        assertEquals("13800000000", android.preference.PreferenceManager.getDefaultSharedPreferences(
                SdkCore.getInstance().getContext()).getString("REGISTERPHONE", null));
    }

    @Test
    public void cardPayTakesTheCardNumberAndPasswordBeforeTheOrder() throws Exception {
        loginAs("player");
        recharge(100);
        pick("充值卡");
        Host.idleFor(200);
        // Confirming the card dialog with empty fields shows the input tips toast and sends no
        // card order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(200);
        assertEquals(ResourceUtils.getString("m4399_rec_card_input_tips"), ShadowToast.getTextOfLatestToast());
        assertFalse(requests().contains("pay_type=2,"));
        pick("充值卡");
        Host.idleFor(200);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) ask.findViewById(ResourceUtils.getId("card_number"))).setText("1234567890");
        ((TextView) ask.findViewById(ResourceUtils.getId("card_password"))).setText("246810");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        payOnPage(false);
        assertEquals(false, result()[0]);
        // The card number and password are sent as kastr and kapwd.
        assertEquals("1234567890/246810", last("kastr=(\\d+)") + "/" + last("kapwd=(\\d+)"));
    }

    @Test
    public void hpayOrderIsCreatedAndTheBillingAnswerReachesTheGame() throws Exception {
        loginAs("player");
        recharge(6);
        pick("短信支付");
        Object[] answer = result();
        assertEquals(false, answer[0]);
        // The SMS channel ends unpaid with code 6002 and a message ending in "not paid".
        assertEquals(6002, answer[1]);
        assertTrue(((String) answer[2]).endsWith("not paid"));
    }

    @Test
    public void hpayHttpHelpersSendTheParamsAndKeepTheTimeouts() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("porder", "hp35");
        HttpRequestHelper.getFormRedirect(RuntimeEnvironment.getApplication(), "https://api.sdk-host.example/oauth2/callback.html", params, false);
        // The single param reaches the server, which logs it as "{porder=hp35}".
        assertTrue(requests().contains("callback.html {porder=hp35}"));
        // Port 0 lets the system pick a free port on stub.ip; the socket accepts connections but
        // never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("stub.ip")))) {
            FutureTask<String> post = new FutureTask<>(() -> HttpRequestHelper.postFormTimeout(RuntimeEnvironment.getApplication(),
                    "http://" + System.getProperty("stub.ip") + ":" + silent.getLocalPort() + "/", params, 500, 500));
            new Thread(post).start();
            // With both 500 ms timeouts the post returns null; the 10 s limit on get keeps a hang
            // from blocking the test.
            assertNull("read timeout of 500 ms", post.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void selectedCouponIsLockedBeforeTheOrderAndUnlockedAfter() throws Exception {
        loginAs("player");
        recharge(200);
        assertTrue(Order.getInstance().getCouponHelper().hasCoupons());
        // Selects coupon 501 before the order; the checks below read its lock, exchange and unlock
        // requests from the log.
        Order.getInstance().getCouponHelper().setSelectedId("501");
        pick("柚币兑换");
        assertEquals(7002, result()[1]);
        assertTrue(Host.idleUntil(() -> requests().contains("coupon-unlock.html"), 5000));
        assertTrue(requests().matches("(?s).*coupon-lock.html[^\n]*coupon_id=501[^\n]*-> 200.*"));
        assertTrue(requests().matches("(?s).*ac=exchange[^\n]*pay_money=190.*"));
        assertTrue(requests().matches("(?s).*coupon-unlock.html[^\n]*pay_state=1.*"));
        // The lock request answered 200, never 4xx or 5xx; the exchange sent pay_money=190 for a
        // recharge of 200, and the unlock was sent with pay_state=1.
        assertFalse(requests().matches("(?s).*coupon-lock.html[^\n]*-> [45]\\d\\d.*"));
        // A mark of the form digits-digits-501 is present in the log.
        assertNotNull(last("mark=(\\d+-\\d+-501)"));
    }
}
