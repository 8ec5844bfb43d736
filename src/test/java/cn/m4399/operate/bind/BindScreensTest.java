/*
 * Drives the SDK's account-page screens and its name-authentication flow end to end under
 * Robolectric, against StubServerProcess, which is started before each test. Each test signs in a
 * named player through Player.loginAs and keeps the resulting game activity in the game field.
 * openAccountRow then launches the account page the way ActivityLauncher does and clicks one row.
 * It drains the main looper so that the row's screen is attached before the test types into it.
 * Outcomes are read from toasts, view state, the SDK's user info and the server's request log.
 * Host.idleUntil keeps the looper running up to a limit so that network replies can land.
 */
package cn.m4399.operate.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.example.ExampleGame;
import cn.m4399.example.Host;
import cn.m4399.example.StubServerProcess;
import cn.m4399.example.TestGame;
import cn.m4399.operate.ContactPresenter;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.operate.ui.widget.ContactServiceDialog;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.UnderAgeDialog;

/** The account page's screens (ID binding, personal info, customer-service QQ) and the under-age step. */
@RunWith(RobolectricTestRunner.class)
public class BindScreensTest {
    /**
     * Set at the start of each test, either by Player.loginAs or by building ExampleGame directly;
     * openAccountRow launches from it, so it must be set before that call.
     */
    private ExampleGame game;

    /**
     * Runs before every test so that the sign-in and endSession calls have a server to reach.
     */
    @Before
    public void startServer() throws Exception {
        StubServerProcess.start();
    }

    /** Opens the account page (CommonActivity type 8) as the SDK's own screens do, then one of its rows. */
    private CommonActivity openAccountRow(String row) {
        // Under Robolectric this only records the start intent, so the next two lines take that
        // intent and build the activity by hand.
        ActivityLauncher.openAccountPage(game);
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        // setup() runs create through resume, so the page's rows exist before the click below.
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
        Player.view(page, row).performClick();
        // Drains queued main-thread work so the row's screen is attached before the caller looks
        // up its views by id.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Shared by the success and ended-session tests so both send the same filled form.
     */
    private static void submitId(CommonActivity page, String id) {
        Player.type(Player.view(page, "id_bind_realname"), "李四");
        Player.type(Player.view(page, "id_bind_identify"), id);
        Player.view(page, "id_bind_submit").performClick();
    }

    @Test
    public void idBindScreenBindsTheId() throws Exception {
        game = Player.loginAs("idless");
        CommonActivity page = openAccountRow("account_id_bind");
        // Player.id builds an 18-digit number with a valid check character for the birth date
        // 1985-06-11, so the form's input checks let the request reach the server.
        submitId(page, Player.id("19850611"));
        // The page finishing marks a successful bind; the toast and user-info checks below only
        // hold once that reply has been handled.
        assertTrue(Host.idleUntil(page::isFinishing, 10000));
        assertEquals(ResourceUtils.getString("m4399_ope_bind_id_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(SdkCore.getInstance().getUserInfo().isIdCheckedReal());
        // Checks the converted User object as well as the flag above, so both views of the bind
        // state must have been updated.
        assertEquals(3, SdkCore.getInstance().getUserInfo().toUser().getIdCardState());
    }

    @Test
    public void idBindWithAnEndedSessionStopsTheSpinnerAndSaysSo() throws Exception {
        game = Player.loginAs("idless");
        // Ends the session on the server only, so the SDK still believes it is signed in and the
        // server refuses the bind request.
        endSession();
        CommonActivity page = openAccountRow("account_id_bind");
        submitId(page, Player.id("19850611"));
        // The not-logged-in toast is the message the refusal must produce.
        assertTrue(Host.idleUntil(() -> ResourceUtils.getString("m4399_ope_error_unlogin")
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the refusal the form must be usable again: the ID field enabled and the loading
        // spinner gone.
        assertTrue(Player.view(page, "id_bind_identify").isEnabled());
        assertEquals(android.view.View.GONE, Player.view(page, "button_loading").getVisibility());
    }

    /** Ends the player's session on the server, as a sign-in elsewhere would. */
    private static void endSession() throws Exception {
        // Passes the SDK's current state value, the same value that identifies the session in its
        // stored user info.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.sdk-host.example/openapiv2/oauth-logout.html?state="
                + SdkCore.getInstance().getUserInfo().getState()).openConnection();
        // Fails here on a non-200 reply, rather than letting a later assertion fail for an unclear
        // reason.
        assertEquals(200, c.getResponseCode());
    }

    /** Opens the personal-info page once its load has ended, fills its four fields (the birthday last) and leaves it. */
    private CommonActivity fillPersonalInfoAndLeave() throws Exception {
        CommonActivity page = openAccountRow("account_perfect_info");
        // 0 is View.VISIBLE, so this waits for the load to end whether it succeeded or failed,
        // before any field is edited.
        assertTrue(Host.idleUntil(() -> Player.view(page, "smooth_progressbar").getVisibility() != 0, 10000));
        TextView realName = Player.view(page, "perfect_realname").findViewById(ResourceUtils.getId("content_edit_second"));
        // Both pastes land in the same field, yet the assertion below expects only "Tom", so the
        // field's filters must drop the 34 digits and the trailing 1 from pasted text.
        Player.paste(realName, "1234567890123456789012345678901234");
        Player.paste(realName, "Tom1");
        assertEquals("a pasted name keeps its letters", "Tom", realName.getText().toString());
        // Cleared so the typed name replaces "Tom" instead of being appended to it.
        realName.setText("");
        Player.type(realName, "王五");
        Player.type(Player.view(page, "perfect_qq").findViewById(ResourceUtils.getId("content_edit")), "123456789");
        Player.type(Player.view(page, "perfect_phone").findViewById(ResourceUtils.getId("content_edit")), "13900139000");
        Player.view(page, "perfect_birthday").performClick();
        DatePickerDialog picker = TestGame.shown(DatePickerDialog.class);
        // DatePicker months are zero-based, so 4 is May; the submit test looks for
        // personal_birthday=1995-05-20 in the request log.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback run so the birthday field holds the date before the page is
        // left.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Leaving with edits in the fields is what raises the confirm dialog that both callers
        // check for.
        Player.view(page, "navigation_left").performClick();
        return page;
    }

    @Test
    public void personalInfoLoadsEditsAndSubmits() throws Exception {
        game = Player.loginAs("phoneless");
        fillPersonalInfoAndLeave();
        Dialog confirm = TestGame.shown(CommonAlertDialog.class);
        assertTrue(confirm.isShowing());
        confirm.findViewById(ResourceUtils.getId("alert_sure")).performClick();
        // The assertion's message is the latest toast, so a failure shows what the page actually
        // said.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Host.idleUntil(() -> ResourceUtils
                .getString("m4399_ope_perfect_info_submit_success").equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(confirm.isShowing());
        assertTrue(StubServerProcess.requests().contains("personal_birthday=1995-05-20"));
    }

    @Test
    public void personalInfoWhoseLoadFailedStillTakesTheFieldsAndAsksBeforeLeaving() throws Exception {
        game = Player.loginAs("phoneless");
        // Ending the session first makes the page's load fail; the shared helper still asserts
        // that the fields take input, and this test checks that leaving still asks.
        endSession();
        fillPersonalInfoAndLeave();
        assertTrue(TestGame.shown(CommonAlertDialog.class).isShowing());
    }

    @Test
    public void serviceQqOpensTheChatWhenQqIsInstalled() throws Exception {
        game = Player.loginAs("vip");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Registers an installed package under the chat app's name so the SDK's installed-app
        // check finds it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        CommonActivity page = openAccountRow("account_service_qq");
        // Moves the main looper's clock 2.1 seconds forward so that posts delayed up to then run
        // before the started activity is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent chat = Shadows.shadowOf(page).getNextStartedActivity();
        // The chat URI must carry the number 800040027 in its uin parameter.
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800040027"), chat.getData());
    }

    @Test
    public void contactDialogShowsCopiesTheQqAndDialsThePhone() throws Exception {
        // Built without signing in, because the dialog takes its numbers from the presenter given
        // below.
        game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        // ResourceUtils needs a context before Player.view can resolve ids by name.
        ResourceUtils.init(game);
        ContactServiceDialog dialog = new ContactServiceDialog(game, new ContactPresenter() {
            public String getQq() {
                return "800040027";
            }

            public String getPhone() {
                return "4008883999";
            }
        }) {
        };
        dialog.show();
        TextView qq = (TextView) Player.view(dialog, "contact_qq");
        assertEquals("800040027", qq.getText().toString());
        // The tap must both copy the number to the clipboard and show the copy toast, which the
        // next lines check.
        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800040027", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ResourceUtils.getString("m4399_ope_copy_qq_success"), ShadowToast.getTextOfLatestToast());
        // The phone row must open the dialer with a tel: URI, checked below by action and data.
        Player.view(dialog, "contact_phone").performClick();
        Intent dial = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008883999"), dial.getData());
    }

    @Test
    public void aMinorsIdGoesThroughTheUnderAgeConfirm() throws Exception {
        game = Player.loginAs("teen");
        // Stays null until onAuthSuccess runs, which is what the wait further down polls for.
        AtomicReference<Integer> adult = new AtomicReference<>();
        OperateCenter.getInstance().nameAuthentication(game, new OperateCenter.NameAuthSuccessListener() {
            @Override
            public void onAuthSuccess(int isadult) {
                adult.set(isadult);
            }

            @Override
            public void onCancel() {
            }
        });
        // The form appears only after asynchronous work, so the test waits for it before typing.
        assertTrue(Host.idleUntil(() -> TestGame.shown(NameAuthenticationDialog.class) != null, 10000));
        Dialog form = TestGame.shown(NameAuthenticationDialog.class);
        Player.type(Player.view(form, "id_bind_realname"), "赵六");
        // The birth date is exactly 12 years before today, so the ID belongs to a minor and the
        // under-age step must follow.
        Player.type(Player.view(form, "id_bind_identify"), Player.id(Player.yearsAgo(12, 0)));
        Player.view(form, "id_bind_submit").performClick();
        assertTrue(Host.idleUntil(() -> TestGame.shown(UnderAgeDialog.class) != null, 10000));
        // The under-age dialog takes the form's place, so the form must already be closed.
        assertFalse(form.isShowing());
        // The under-age dialog uses the same submit id as the form; clicking it confirms the step
        // and lets the listener fire.
        Player.view(TestGame.shown(UnderAgeDialog.class), "id_bind_submit").performClick();
        assertTrue(Host.idleUntil(() -> adult.get() != null, 10000));
        assertEquals(2, (int) adult.get());
    }
}
