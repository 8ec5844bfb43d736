/*
 * Robolectric tests that log in a named player through Player.loginAs, then drive phone binding
 * and real-name authentication through the SDK's screens and dialogs as a user would, against the
 * stub server. The picture and SMS codes are looked up with Player.noted, using a pattern and a
 * mark taken before the screen opens. openBindScreen starts the bind flow, checks that the game
 * launched CommonActivity with fragment type 0, and builds that activity from the same intent.
 * Dialogs are found with TestGame.shown, which returns the newest showing one of a type.
 */
package cn.m4399.operate.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.example.ExampleGame;
import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.accountcenter.PhoneBinder;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PicCodeView;
import cn.m4399.operate.ui.widget.UnPerfectTipDialog;

/** Phone binding, bind state and real-name authentication as a game and a player use them. */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {
    /**
     * Set by Player.loginAs at the start of each test; the bind calls use it as the host activity.
     */
    private ExampleGame game;

    @Before
    public void startServer() throws Exception {
        StubServerProcess.start();
    }

    /**
     * Result receives the code that the game's bind callback gets, once the flow ends.
     */
    private ActivityController<CommonActivity> openBindScreen(AtomicReference<Integer> result) {
        OperateCenter.getInstance().bindPhone(game, (code, msg) -> result.set(code));
        // getNextStartedActivity removes the intent from the shadow's queue, so this must be the
        // first activity started after bindPhone.
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("fragment_type", -1));
        return Robolectric.buildActivity(CommonActivity.class, started).setup();
    }

    @Test
    public void checkBindPhoneStateAnswersTheServersState() throws Exception {
        // The user "player" is expected to be bound: state 1 with the bound-state text.
        game = Player.loginAs("player");
        AtomicReference<Object[]> answer = new AtomicReference<>();
        OperateCenter.getInstance().checkBindPhoneState((state, msg) -> answer.set(new Object[]{state, msg}));
        assertTrue(Host.idleUntil(() -> answer.get() != null, 10000));
        assertEquals(1, answer.get()[0]);
        assertEquals(ResourceUtils.getString("m4399_ope_bind_phone_state_set_bound"), answer.get()[1]);
    }

    @Test
    public void bindPhoneWithTheIssuedCodes() throws Exception {
        game = Player.loginAs("phoneless");
        AtomicReference<Integer> result = new AtomicReference<>();
        // The mark is taken before the screen opens, so the picture code noted while it loads is
        // found.
        int mark = Player.mark();
        ActivityController<CommonActivity> screen = openBindScreen(result);
        CommonActivity activity = screen.get();
        // Captures the four digits that follow "NOTE PIC_CODE" and one word.
        String picCode = Player.noted("NOTE PIC_CODE \\w+ (\\d{4})", mark);
        assertTrue("picture shown", Host.idleUntil(() -> Player.view(activity, "phone_bind_pic_code_img").isShown(), 10000));
        Player.type(Player.view(activity, "phone_bind_phone"), "13800138000");
        Player.type(Player.view(activity, "phone_bind_pic_code"), picCode);
        Player.view(activity, "phone_bind_send_sms").performClick();
        // The SMS code is the six digits noted for this phone number after the mark.
        String sms = Player.noted("NOTE SMS 13800138000 (\\d{6})", mark);
        assertNotNull("sms sent", sms);
        Player.type(Player.view(activity, "phone_bind_sms_code"), sms);
        Player.view(activity, "phone_bind_submit").performClick();
        assertTrue(Host.idleUntil(() -> result.get() != null, 10000));
        assertEquals(1, (int) result.get());
        assertEquals(1, SdkCore.getInstance().getUserInfo().getPhoneBound());
        assertTrue(activity.isFinishing());
        // The result is still 1 after the screen is destroyed, so destroying the finished screen
        // must not overwrite it with a cancel code.
        screen.destroy();
        assertEquals(1, (int) result.get());
    }

    @Test
    public void aPictureCodeThatFailsToLoadCanBeTappedAgain() throws Exception {
        // A failing picture-code loader must leave the picture tappable for a retry and hide the
        // loading view.
        game = Player.loginAs("phoneless");
        CommonActivity activity = openBindScreen(new AtomicReference<>()).get();
        PicCodeView picture = (PicCodeView) Player.view(activity, "phone_bind_pic_code_view");
        // This PhoneBinder answers failure at once, with no request.
        picture.loadPicCode(new PhoneBinder() {
            @Override
            public void getPicCode(PicCodeCallback callback) {
                callback.onResult(false, null, ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
            }
        });
        assertTrue(picture.isEnabled());
        assertFalse(Player.view(activity, "phone_bind_loading").isShown());
    }

    @Test
    public void leavingTheBindScreenCancels() throws Exception {
        // Tapping cancel and then destroying the screen must give the game -3.
        game = Player.loginAs("unverified");
        AtomicReference<Integer> result = new AtomicReference<>();
        ActivityController<CommonActivity> screen = openBindScreen(result);
        Player.view(screen.get(), "phone_bind_cancel").performClick();
        screen.destroy();
        assertEquals(-3, (int) result.get());
    }

    @Test
    public void nameAuthenticationRefusesAMalformedIdThenAuthenticates() throws Exception {
        game = Player.loginAs("unverified");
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
        // (the heartbeat of a user not yet verified may bring the anti real-name form up over it)
        assertTrue(Host.idleUntil(() -> TestGame.shown(NameAuthenticationDialog.class) != null, 10000));
        Dialog dialog = TestGame.shown(NameAuthenticationDialog.class);
        TextView name = (TextView) Player.view(dialog, "id_bind_realname");
        // Digits are expected to be filtered out: neither the 34-digit paste nor the "1" in "Tom1"
        // remains, leaving "Tom".
        Player.paste(name, "1234567890123456789012345678901234");
        Player.paste(name, "Tom1");
        InputConnection input = name.onCreateInputConnection(new EditorInfo());
        input.commitText("Abcdefghij", 1);
        input.setComposingText("w", 1);
        // The second composing text replaces the first, so "w" then "wo" leaves "wo", not "wwo".
        input.setComposingText("wo", 1);
        assertEquals("letters kept, a composed syllable counted once", "TomAbcdefghijwo", name.getText().toString());
        name.setText("");
        // Player.id builds an ID for the given birth date; the bad one swaps only the 18th
        // character between '0' and '1', so its length is unchanged but it no longer validates.
        String good = Player.id("19900307");
        String bad = good.substring(0, 17) + (good.charAt(17) == '0' ? '1' : '0');
        Player.type(Player.view(dialog, "id_bind_realname"), "张三");
        Player.type(Player.view(dialog, "id_bind_identify"), bad);
        // Counts bind requests before submitting, so the test can show that the bad ID never
        // reached the server.
        int binds = Player.count("user-bindId");
        Player.view(dialog, "id_bind_submit").performClick();
        // A short idle lets the error toast be posted before it is read.
        Host.idleFor(300);
        assertEquals(ResourceUtils.getString("m4399_ope_bind_id_series_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(binds, Player.count("user-bindId"));
        ((TextView) Player.view(dialog, "id_bind_identify")).setText("");
        Player.type(Player.view(dialog, "id_bind_identify"), good);
        Player.view(dialog, "id_bind_submit").performClick();
        assertTrue(Host.idleUntil(() -> adult.get() != null, 10000));
        // A successful bind reports 3 to onAuthSuccess, marks the user as real-name checked and
        // dismisses the dialog.
        assertEquals(3, (int) adult.get());
        assertTrue(SdkCore.getInstance().getUserInfo().isIdCheckedReal());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingNameAuthenticationShowsTheTipThenCancels() throws Exception {
        game = Player.loginAs("unverified");
        AtomicReference<Boolean> cancelled = new AtomicReference<>(false);
        OperateCenter.getInstance().nameAuthentication(game, new OperateCenter.NameAuthSuccessListener() {
            @Override
            public void onAuthSuccess(int isadult) {
            }

            @Override
            public void onCancel() {
                cancelled.set(true);
            }
        });
        assertTrue(Host.idleUntil(() -> TestGame.shown(NameAuthenticationDialog.class) != null, 10000));
        Player.view(TestGame.shown(NameAuthenticationDialog.class), "id_bind_cancel").performClick();
        assertTrue(Host.idleUntil(() -> TestGame.shown(UnPerfectTipDialog.class) != null, 10000));
        assertFalse(cancelled.get());
        Player.view(TestGame.shown(UnPerfectTipDialog.class), "m4399_ope_id_iv_close").performClick();
        assertTrue(cancelled.get());
    }
}
