/*
 * Tests the three captcha screens that a login can require: slider, tap-the-characters, and
 * picture code followed by an SMS code. setUp starts StubServerProcess, configures the SDK with a
 * game key and uses a plain Activity as the game. logInAs goes through the web login as a named
 * player until the login page starts CaptchaActivity, which the test then builds itself. The
 * answers come from the server's request log, where NOTE lines record the current captcha, picture
 * code or SMS code; noted returns the newest match, so a refreshed captcha is seen. Each flow
 * answers wrongly first and expects a fresh challenge, then answers correctly and expects the page
 * to finish.
 */
package cn.m4399.operate.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.example.WebLogin;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.activity.CaptchaActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.fragment.captcha.EasyBlockCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.EasyClickCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.SMSCaptchaFragment;
import cn.m4399.operate.ui.widget.captcha.TextSeekBar;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    private final OperateCenter center = OperateCenter.getInstance();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Configuration comes first, so the SDK has its game key when TestGame.init and later
        // logins run.
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey("40027").build());
        TestGame.init(game);
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // Each poll moves the main looper's clock 100 ms forward and runs what is due, so delayed
        // posts and countdowns advance while waiting; it returns false if the condition never
        // holds within the limit.
        return Host.idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        }, 15000);
    }

    /** The player logs in on the web page; the captcha page the login opens. */
    private CaptchaActivity logInAs(String name) throws Exception {
        // The result is discarded; these tests judge success by the captcha page finishing.
        center.login(game, (ok, code, user) -> { });
        // Array slots let the lambdas below store the intents they find, since captured locals
        // must be effectively final.
        Intent[] found = {null, null};
        assertTrue(await(() -> (found[0] = Shadows.shadowOf(game).getNextStartedActivity()) != null));
        // WebLogin.play answers the login page with this player's name and password; each test
        // then checks which captcha page the login led to.
        LoginActivity login = WebLogin.play(found[0], name, "123456").get();
        assertTrue(await(() -> (found[1] = Shadows.shadowOf(login).getNextStartedActivity()) != null));
        // Fails early if the login ended without asking for a captcha.
        assertEquals(CaptchaActivity.class.getName(), found[1].getComponent().getClassName());
        return Robolectric.buildActivity(CaptchaActivity.class, found[1]).setup().get();
    }

    static Fragment page(CaptchaActivity activity) {
        // The current captcha is the fragment in the verify_content container; tests check its
        // class to know which kind opened.
        return activity.getSupportFragmentManager().findFragmentById(ResourceUtils.getId("verify_content"));
    }

    /** The last line the stand-in noted that matches (what the player sees: the picture, the SMS). */
    static Matcher noted(String regex) throws Exception {
        // Every logged line is scanned and the last match is kept, so after a refresh the newest
        // captcha wins; the result is null when nothing matches.
        Matcher last = null;
        for (String line : StubServerProcess.requests().split("\n")) {
            // Only lines containing NOTE followed by the pattern count, so ordinary request lines
            // are not matched.
            Matcher m = Pattern.compile("NOTE " + regex).matcher(line);
            if (m.find()) last = m;
        }
        return last;
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and event time are both set to now, and the trailing 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getId(id));
    }

    private static void drag(TextSeekBar bar, int progress) {
        // Maps a progress value to an x on the padded track: for a bar 600 wide with 20 padding on
        // each side and max 100, progress 50 gives 20 + 50 * 560 / 100 = 300.
        float x = bar.getPaddingLeft() + progress * (float) (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getMax();
        float y = bar.getHeight() / 2f;
        // Down, move and up at the same point make a complete drag that leaves the bar at that
        // progress.
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    /** A captcha page closed before it starts never makes its captcha's view, and still closes. */
    @Test
    public void eachCaptchaPageClosedBeforeItStartsCloses() {
        // Runs the same close-before-start path for fragment_type 1, 2 and 3.
        for (int type = 1; type <= 3; type++) {
            ActivityController<CaptchaActivity> page = Robolectric.buildActivity(CaptchaActivity.class,
                    new Intent(game, CaptchaActivity.class).putExtra("fragment_type", type)).create();
            // finish() is called after create but before start, which is the path under test.
            page.get().finish();
            // Driving start, stop and destroy after finish must not throw, and the activity must
            // end up destroyed.
            page.start().stop().destroy();
            assertTrue(page.get().isDestroyed());
        }
    }

    @Test
    public void sliderIsSolvedByDraggingToTheGap() throws Exception {
        CaptchaActivity activity = logInAs("slider");
        assertTrue(page(activity) instanceof EasyBlockCaptchaFragment);
        View picture = view(activity, "seek_captcha_view");
        TextSeekBar bar = view(activity, "seek_captcha_bar");
        // The picture turns visible once the captcha has loaded; only then does the noted answer
        // belong to what is shown.
        assertTrue(await(() -> picture.getVisibility() == View.VISIBLE));
        // Group 1 identifies this captcha, so a refreshed captcha can be told apart from it.
        String first = noted("CAPTCHA (\\w+) x=(\\d+)").group(1);

        // Dragging to the far end is expected to be wrong: the page must stay open, show a new
        // captcha and re-enable the bar.
        drag(bar, bar.getMax());
        assertTrue("a wrong answer gets a new captcha", await(() -> !first.equals(noted("CAPTCHA (\\w+) x=").group(1))
                && picture.getVisibility() == View.VISIBLE && bar.isEnabled()));
        assertFalse(activity.isFinishing());

        // The gap is read from the newest note, because the wrong answer replaced the captcha.
        int w = picture.getWidth(), gap = Integer.parseInt(noted("CAPTCHA (\\w+) x=(\\d+)").group(2));
        // Converts the noted x into bar progress using the picture's width: with w = 1088 and gap
        // = 200, this gives 200 * 1088 / 544 + 1088 / 12 = 400 + 90 = 490.
        drag(bar, gap * w / 544 + w / 12);
        assertTrue(await(activity::isFinishing));
    }

    @Test
    public void clickCaptchaIsSolvedByTappingItsCharacters() throws Exception {
        CaptchaActivity activity = logInAs("clicker");
        assertTrue(page(activity) instanceof EasyClickCaptchaFragment);
        View picture = view(activity, "click_captcha_view");
        TextView bar = view(activity, "click_captcha_bar");
        assertTrue(await(() -> picture.getVisibility() == View.VISIBLE));
        String first = noted("CAPTCHA (\\w+) points=").group(1);
        // The bar shows the ordered-tap prompt once the captcha has loaded, and again after each
        // refresh.
        assertTrue(bar.getText().toString().startsWith("请依次点击"));

        // Four taps near the top-left corner form an answer that the server rejects.
        for (int i = 0; i < 4; i++) {
            touch(picture, MotionEvent.ACTION_DOWN, 2 + i, 2);
        }
        assertFalse(activity.isFinishing());
        assertTrue("a wrong answer gets a new captcha", await(() -> !first.equals(noted("CAPTCHA (\\w+) points=").group(1))
                && picture.getVisibility() == View.VISIBLE && bar.getText().toString().startsWith("请依次点击")));

        // Each space-separated x,y pair is scaled by the view's width over 544 and its height over
        // 306 before tapping, so 272,153 on a 1088x612 view lands at 544,306.
        String[] points = noted("CAPTCHA \\w+ points=(.*)$").group(1).split(" ");
        for (String p : points) {
            String[] xy = p.split(",");
            touch(picture, MotionEvent.ACTION_DOWN, Integer.parseInt(xy[0]) * picture.getWidth() / 544f,
                    Integer.parseInt(xy[1]) * picture.getHeight() / 306f);
        }
        assertTrue(await(activity::isFinishing));
    }

    @Test
    public void smsCaptchaTakesThePictureCodeThenTheSmsCode() throws Exception {
        CaptchaActivity activity = logInAs("smsuser");
        assertTrue(page(activity) instanceof SMSCaptchaFragment);
        EditText phone = view(activity, "m4399_sms_verify_phone_number");
        phone.setText("13900001234");
        view(activity, "m4399_sms_verify_code_btn").performClick();
        // The code button first opens a picture-code dialog, which is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View picture = dialog.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_pic_view"));
        EditText picCode = dialog.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_dialog_editor"));
        assertTrue(await(() -> picture.getVisibility() == View.VISIBLE));
        // Group 1 identifies the picture and group 2 is its code; only the identifier is kept, so
        // a refresh can be detected.
        String firstPicture = noted("PIC_CODE (\\S+) (\\S+)").group(1);

        // A code that does not match is sent to take the error path.
        picCode.setText("0000x");
        dialog.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_dialog_confirm_btn")).performClick();
        assertTrue("a wrong picture code gets a new picture and the error", await(() ->
                !firstPicture.equals(noted("PIC_CODE (\\S+) ").group(1)) && picture.getVisibility() == View.VISIBLE));
        // The error text must show together with the new picture.
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_err_text")).getVisibility());

        // The correct code is read from the newest note, after the refresh.
        picCode.setText(noted("PIC_CODE \\S+ (\\S+)").group(1));
        dialog.findViewById(ResourceUtils.getId("m4399_ope_sms_verify_dialog_confirm_btn")).performClick();
        assertTrue(await(() -> !dialog.isShowing()));
        // Once the SMS has been sent, the request button gives way to the countdown text.
        assertEquals(View.VISIBLE, view(activity, "m4399_sms_verify_down_timer_text").getVisibility());
        assertEquals(View.GONE, view(activity, "m4399_sms_verify_code_btn").getVisibility());

        ((EditText) view(activity, "m4399_sms_verify_sms_code")).setText(noted("SMS 13900001234 (\\d+)").group(1));
        // The SMS code noted for this phone number has been entered above; confirming it must
        // finish the page.
        view(activity, "m4399_ope_sms_verify_confirm_btn").performClick();
        assertTrue(await(activity::isFinishing));
    }
}
