/*
 * Exercises the floating ball that the SDK shows after init and login. The test finds the ball's
 * windows among the views held by Robolectric's window manager, and moves it with synthesized
 * MotionEvents the way a finger would. setUp configures POS_LEFT before TestGame.init. login waits
 * for either the callback or a LoginActivity intent, plays the web login, and then waits for an
 * AssistView window. The helpers windows, ball, popText and closeArea filter the attached ball,
 * tip and close-area windows, and at reads WindowManager.LayoutParams x and y as the on-screen
 * position. touch drains the main looper after every event, and idle advances the looper clock so
 * the ball's timed tips and half-hiding fire without real waiting.
 */
package cn.m4399.operate.ui.widget.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.example.WebLogin;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;

/** The floating ball after the game's init and login, driven by touches as a player would. */
@RunWith(RobolectricTestRunner.class)
public class BallTest {
    private final OperateCenter center = OperateCenter.getInstance();
    private Activity game;
    /**
     * Set on each ACTION_DOWN and reused as the down time of the moves and the up that follow, so
     * every event of one gesture shares a single down time.
     */
    private long downTime;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey("40027")
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT).build());
        TestGame.init(game);
    }

    @After
    public void tearDown() {
        // the game leaves as it would at exit: the next test starts the SDK afresh in this process
        center.logout();
        // Logout runs before destroy, so each test ends as a game exit would.
        center.destroy();
    }

    private void login(String name) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        final boolean[] done = {false};
        center.login(game, (ok, code, user) -> done[0] = true);
        Intent page = null;
        // Loops until one of three things happens: a LoginActivity intent is found, the callback
        // has run, or 15000 ms have passed. Each pass drains every started intent, so an unrelated
        // one cannot hide the login page.
        for (long end = System.currentTimeMillis() + 15000; page == null && !done[0] && System.currentTimeMillis() < end; ) {
            Host.idleFor(50);
            Intent i;
            while ((i = Shadows.shadowOf(game).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) page = i;
            }
        }
        // When the callback came without a login page, there is nothing to play. Either way the
        // ball window is then awaited.
        if (page != null) WebLogin.play(page, name, "123456");
        assertTrue(Host.idleUntil(() -> ball() != null, 10000));
        // Lets 300 ms of posted work run after the ball appears, before the test inspects its
        // position and tips.
        Host.idleFor(300);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        List<View> shown = new ArrayList<>();
        // The window manager's list can hold views that are no longer attached. Only views that
        // still have a parent count as shown.
        for (View v : wm.getViews()) {
            if (v.getParent() != null && (v instanceof AssistView || v instanceof AssistPopView || v instanceof CloseAreaView)) shown.add(v);
        }
        return shown;
    }

    private AssistView ball() {
        for (View v : windows()) if (v instanceof AssistView) return (AssistView) v;
        return null;
    }

    private String popText() {
        for (View v : windows()) {
            if (v instanceof AssistPopView) {
                TextView title = v.findViewById(ResourceUtils.getId("pop_title"));
                TextView content = v.findViewById(ResourceUtils.getId("pop_content"));
                // The result reads "title|content". An empty title yields a leading "|", which the
                // unread-messages test relies on.
                return title.getText() + "|" + content.getText();
            }
        }
        return null;
    }

    private CloseAreaView closeArea() {
        for (View v : windows()) if (v instanceof CloseAreaView) return (CloseAreaView) v;
        return null;
    }

    private WindowManager.LayoutParams at(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private int logoRes(AssistView ball) {
        ImageView logo = ball.findViewById(ResourceUtils.getId("ball_logo"));
        // Compares logos by the drawable resource id the ImageView's drawable was created from,
        // not by pixels.
        return Shadows.shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    private void touch(View v, int action, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        // x and y are in the ball view's own coordinates, and metaState is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        // Zero-length idling runs whatever the event posted to the main looper before the next
        // event is sent.
        idle(0);
    }

    private void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void dragTo(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, 24, 24);
        // Moves in four equal integer steps from (24,24). For example, x=500 gives 143, 262, 381,
        // 500, because 24+476*i/4 truncates.
        for (int i = 1; i <= 4; i++) touch(v, MotionEvent.ACTION_MOVE, 24 + (x - 24) * i / 4, 24 + (y - 24) * i / 4);
    }

    private void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 24, 24);
        touch(v, MotionEvent.ACTION_UP, 24, 24);
    }

    private int screenW() {
        return game.getResources().getDisplayMetrics().widthPixels;
    }

    private int screenH() {
        return game.getResources().getDisplayMetrics().heightPixels;
    }

    @Test
    public void shownAfterLoginAtTheConfiguredSideWithTheFirstUseTip() throws Exception {
        login("player");
        AssistView ball = ball();
        // POS_LEFT docks the ball at x 0, vertically centred at half the screen height.
        assertEquals(0, at(ball).x);
        assertEquals(screenH() / 2, at(ball).y);
        assertEquals(ResourceUtils.getDrawableId("m4399_ope_pop_logo_one"), logoRes(ball));
        assertEquals(ResourceUtils.getString("m4399_ope_pop_close_prompt") + "|"
                + ResourceUtils.getString("m4399_ope_pop_close_prompt_content"), popText());
    }

    @Test
    public void dropInTheCloseAreaClosesTheBall() throws Exception {
        login("player");
        AssistView ball = ball();
        int size = ball.getSize();
        // Drags to the bottom centre, 20 px above the lower edge, which lies inside the close
        // area.
        dragTo(ball, screenW() / 2, screenH() - 20);
        assertEquals(View.VISIBLE, closeArea().getVisibility());
        TextView text = closeArea().findViewById(ResourceUtils.getId("ball_close_tv"));
        assertEquals(ResourceUtils.getString("m4399_ope_pop_close_area_content_in"), text.getText().toString());
        // While dragging, the ball is centred under the finger. With a 320 px screen and a 48 px
        // ball, x would be 160-24=136.
        assertEquals(screenW() / 2 - size / 2, at(ball).x);
        assertNull("pops hide while dragging", popText());
        touch(ball, MotionEvent.ACTION_UP, screenW() / 2, screenH() - 20);
        // Dropping inside the close area removes the ball's window entirely, rather than just
        // hiding it.
        assertNull(ball());
        assertEquals(ResourceUtils.getString("m4399_ope_pop_close_warning"), ShadowToast.getTextOfLatestToast());
        // Closing must be reported to the stub server as event_id=2 within 5000 ms.
        assertTrue(Host.idleUntil(() -> StubServerProcess.requests().contains("event_id=2"), 5000));
    }

    @Test
    public void dropDocksAtTheNearestEdgeShowsTheClockTipAndIsRemembered() throws Exception {
        login("player");
        AssistView ball = ball();
        dragTo(ball, screenW() - 30, screenH() / 3);
        touch(ball, MotionEvent.ACTION_UP, screenW() - 30, screenH() / 3);
        // Docking at the nearer right edge puts x at screenW - size. y keeps the finger at the
        // ball's centre.
        assertEquals(screenW() - ball.getSize(), at(ball).x);
        assertEquals(screenH() / 3 - ball.getSize() / 2, at(ball).y);
        assertEquals(ResourceUtils.getString("m4399_ope_pop_clock_prompt") + "|"
                + ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"), popText());

        // After a logout and a second login, the docked position carries over, while the first-use
        // close tip must not appear again.
        center.logout();
        assertTrue(Host.idleUntil(() -> ball() == null, 10000));
        login("player");
        assertEquals(screenW() - ball().getSize(), at(ball()).x);
        assertEquals(screenH() / 3 - ball().getSize() / 2, at(ball()).y);
        assertNotEquals("the first-start tip shows once", ResourceUtils.getString("m4399_ope_pop_close_prompt") + "|"
                + ResourceUtils.getString("m4399_ope_pop_close_prompt_content"), popText());
    }

    @Test
    public void halfHiddenAfterThreeIdleSecondsAndATouchOnlyWakesIt() throws Exception {
        login("player");
        AssistView ball = ball();
        // 3100 ms is just past the three idle seconds, after which half the ball slides off the
        // left edge: x = -size/2, so -24 for a 48 px ball.
        idle(3100);
        assertEquals(-ball.getSize() / 2, at(ball).x);
        tap(ball);
        assertEquals(0, at(ball).x);
        // The tap only brings the ball back to x 0. It must not open any page.
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void longPressLocksAndUnlocks() throws Exception {
        login("player");
        AssistView ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 24, 24);
        // Holding for 600 ms counts as a long press. It locks the ball, shows the lock toast, and
        // swaps the logo.
        idle(600);
        assertEquals(ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"), ShadowToast.getTextOfLatestToast());
        assertEquals(ResourceUtils.getDrawableId("m4399_ope_pop_logo_lock"), logoRes(ball));
        touch(ball, MotionEvent.ACTION_UP, 24, 24);
        assertNull("a long press is no tap", Shadows.shadowOf(game).getNextStartedActivity());

        // The position before the drag is saved, because a locked ball must ignore drags and stay
        // where it is.
        int x = at(ball).x, y = at(ball).y;
        dragTo(ball, 200, 100);
        touch(ball, MotionEvent.ACTION_UP, 200, 100);
        assertEquals("a locked ball stays", x + "," + y, at(ball).x + "," + at(ball).y);

        // A second long press unlocks the ball. The unlock toast is checked after release, and the
        // logo reverts to the normal one.
        touch(ball, MotionEvent.ACTION_DOWN, 24, 24);
        idle(600);
        touch(ball, MotionEvent.ACTION_UP, 24, 24);
        assertEquals(ResourceUtils.getString("m4399_ope_pop_unlock_prompt"), ShadowToast.getTextOfLatestToast());
        assertEquals(ResourceUtils.getDrawableId("m4399_ope_pop_logo_one"), logoRes(ball));
    }

    @Test
    public void tapOpensTheUserCenter() throws Exception {
        login("player");
        tap(ball());
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        // Opening the user centre by tap is reported to the stub server as event_id=5.
        assertTrue(Host.idleUntil(() -> StubServerProcess.requests().contains("event_id=5"), 5000));
    }

    @Test
    public void unreadMessagesShowTheRedDotAndThePromptAfterTheTips() throws Exception {
        login("player");
        View dot = ball().findViewById(ResourceUtils.getId("ball_dot"));
        // Unread messages from the stub turn on the red dot within 5000 ms.
        assertTrue(Host.idleUntil(() -> dot.getVisibility() == View.VISIBLE, 5000));
        // The first tip after 5100 ms is the delay prompt, which has an empty title. Only the text
        // before its '%' placeholder is compared, because the rest is filled in at runtime.
        idle(5100);
        String delay = ResourceUtils.getString("m4399_ope_pop_delay_prompt");
        assertTrue(popText(), popText().startsWith("|" + delay.substring(0, delay.indexOf('%'))));
        // Another 5100 ms brings the message prompt. substring(1) drops the leading "|" left by
        // the empty title.
        idle(5100);
        assertEquals(ResourceUtils.getString("m4399_ope_pop_msg_prompt")
                + ResourceUtils.getString("m4399_ope_pop_click_look"), popText().substring(1));
        for (View v : windows()) {
            if (v instanceof AssistPopView) v.findViewById(ResourceUtils.getId("pop_content")).performClick();
        }
        Intent[] started = {null};
        assertTrue(Host.idleUntil(() -> (started[0] = Shadows.shadowOf(game).getNextStartedActivity()) != null, 5000));
        // Clicking the prompt opens the message page, FRG_TYPE 2. The WebView must then load the
        // intent's MSG_URL under the information-centre title.
        assertEquals(2, started[0].getIntExtra("FRG_TYPE", 0));
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, started[0]).setup().get();
        WebView messages = page.findViewById(ResourceUtils.getId("web_view"));
        assertEquals(started[0].getStringExtra("MSG_URL"), Shadows.shadowOf(messages).getLastLoadedUrl());
        assertEquals(ResourceUtils.getString("m4399_ope_usercenter_information_center"),
                ((TextView) page.findViewById(ResourceUtils.getId("web_title"))).getText().toString());
    }

    @Test
    public void delayCouponPromptOpensTheCouponListUrl() throws Exception {
        login("player");
        // After 5100 ms, the pop on screen is the delay prompt, and clicking its content opens the
        // coupon list.
        idle(5100);
        for (View v : windows()) {
            if (v instanceof AssistPopView) v.findViewById(ResourceUtils.getId("pop_content")).performClick();
        }
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        // The coupon page receives the game info's coupon URL under CouponListFragment.URL_ARG.
        assertEquals(SdkCore.getInstance().getGameInfo().getCouponUrl(), started.getExtras().getString(CouponListFragment.URL_ARG));
    }

    @Test
    public void hideAlsoHidesAShowingCouponPrompt() throws Exception {
        login("player");
        idle(5100);
        View pop = null;
        for (View v : windows()) if (v instanceof AssistPopView) pop = v;
        assertNotNull(pop);
        // Hiding through the SDK's floating ball sets both the ball and the showing prompt to
        // GONE. Neither window is removed.
        SdkCore.getInstance().getFloatingBall().hide();
        assertEquals(View.GONE, ball().getVisibility());
        assertEquals(View.GONE, pop.getVisibility());
    }

    @Test
    public void switchedUserGetsTheTipsAgain() throws Exception {
        login("player");
        AssistView ball = ball();
        // The first right-edge dock for this user shows the clock tip. Docking left afterwards
        // must show something else, because the tip has already been shown.
        dragTo(ball, screenW() - 30, 200);
        touch(ball, MotionEvent.ACTION_UP, screenW() - 30, 200);
        String tip = popText();
        assertEquals(ResourceUtils.getString("m4399_ope_pop_clock_prompt") + "|"
                + ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"), tip);
        dragTo(ball, 30, 200);
        touch(ball, MotionEvent.ACTION_UP, 30, 200);
        assertNotEquals(tip, popText());
        // After switching to uid 100002, the same right-edge dock shows the clock tip again, so
        // tips are counted per user.
        SdkCore.getInstance().getFloatingBall().switchUser("100002");
        dragTo(ball, screenW() - 30, 200);
        touch(ball, MotionEvent.ACTION_UP, screenW() - 30, 200);
        assertEquals(ResourceUtils.getString("m4399_ope_pop_clock_prompt") + "|"
                + ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"), popText());
    }

    @Test
    public void logoutAndDestroyRemoveTheBall() throws Exception {
        login("player");
        center.logout();
        // Logout removes every ball-related window after some looper work. The destroy check below
        // runs with no wait.
        assertTrue(Host.idleUntil(() -> windows().isEmpty(), 10000));
        login("player");
        center.destroy();
        assertTrue(windows().isEmpty());
    }
}
