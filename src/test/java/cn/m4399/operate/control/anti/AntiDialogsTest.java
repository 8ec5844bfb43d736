/*
 * Robolectric tests drive the real-name form, its follow-up tip, the under-age tip, a forced-stop
 * dialog and delay coupons through the SdkCore singleton. Some tests let a login and its heartbeat
 * bring a dialog up. Others parse the ANSWER JSON into an AntiEntity and pass its popups straight
 * to the DefaultAntiController. The tests then click views by resource id and check which dialogs
 * show, which toasts appear and which request lines the stub server logged. Each test calls
 * AntiHost.startGame first, which starts the server and clears the controller cached in SdkCore.
 */
package cn.m4399.operate.control.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.example.Host;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.AntiEntity;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.coupon.DelayCouponManager;
import cn.m4399.operate.ui.widget.AntiAuthDialog;
import cn.m4399.operate.ui.widget.AntiAuthUnderAgeDialog;
import cn.m4399.operate.ui.widget.AntiTipDialog;
import cn.m4399.operate.ui.widget.HintBannerView;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The real-name form inside anti (asked by the heartbeat of a user not yet verified), the follow-up tip and its buttons, a forced stop; delay coupons. */
@RunWith(RobolectricTestRunner.class)
public class AntiDialogsTest {

    /**
     * Single-quoted JSON, which org.json accepts. The form popup (id 'auth') has a close button
     * that targets the 'tip' entry under other_popups, and that tip's only button targets 'auth'
     * again. This loop is what the close test walks.
     */
    private static final String ANSWER = "{'pop_config':[{'type':3,'id':'auth','title':'实名认证','name_label':'姓名',"
            + "'identify_label':'身份证','close':{'text':'x','action':'new_popups','target':'tip'},'commit':{'text':'提交'}}],"
            + "'offline':{'type':2},'other_popups':{'tip':{'type':1,'title':'<b>提示</b>','destroy_tip':'未实名将无法游戏',"
            + "'tip':'请尽快完成实名','buttons':[{'text':'去认证','action':'new_popups','target':'auth'}]}}}";

    /**
     * Skips the heartbeat: parses ANSWER and hands the form config and the other popups to the
     * live controller. Returns whatever AntiHost.shown then finds for AntiAuthDialog.
     */
    private static AntiAuthDialog showForm() throws Exception {
        AntiEntity answer = new AntiEntity();
        answer.parseJson(new JSONObject(ANSWER));
        ((DefaultAntiController) SdkCore.getInstance().getAntiController()).onPopupShow(answer.getAntiAuthDialog(), answer.getOtherPopups());
        return AntiHost.shown(AntiAuthDialog.class);
    }

    @Test
    public void unverifiedUserGetsTheRealNameFormAndAnAdultIdReleasesTheWatch() throws Exception {
        AntiHost.startGame();
        AntiHost.login("unverified");
        // For this user the form comes only from the login and heartbeat exchange with the stub
        // server, so the test waits on the looper for up to 15 s.
        assertTrue(Host.idleUntil(() -> AntiHost.shown(AntiAuthDialog.class) != null, 15000));
        AntiAuthDialog form = AntiHost.shown(AntiAuthDialog.class);
        ((EditText) form.findViewById(ResourceUtils.getId("m4399_ope_id_edt_name"))).setText("张三");
        ((EditText) form.findViewById(ResourceUtils.getId("m4399_ope_id_edt_identify"))).setText("110101199003071233");
        // This ID differs from the one in theFormRefusesAnIdWithABadChecksum only in its last
        // character, and this one is expected to pass the form's check.
        AntiHost.click(form, "m4399_ope_id_tv_commit");
        assertTrue(Host.idleUntil(() -> {
            String all = StubServerProcess.requests();
            // The fromIndex makes the heartbeat count only if it was logged after the first bind
            // request. If either is missing, indexOf yields -1 and the condition stays false.
            return all.contains("user-bindId") && all.indexOf("/online/heartbeat", all.indexOf("user-bindId")) > 0;
        }, 15000));
        assertFalse(form.isShowing());
        // Splitting the filtered log on newlines drops the trailing empty piece, so with 3
        // heartbeat lines the count is 3.
        int beats = AntiHost.requests("/online/heartbeat").split("\n").length;
        AntiHost.play(30, () -> false);
        // Thirty seconds of play with no early stop add no heartbeat line, which shows the watch
        // ended after the bind.
        assertEquals(beats, AntiHost.requests("/online/heartbeat").split("\n").length);
    }

    @Test
    public void closingTheRealNameFormShowsTheFollowUpTipWhoseButtonReopensTheForm() throws Exception {
        AntiHost.startGame();
        AntiEntity answer = new AntiEntity();
        answer.parseJson(new JSONObject(ANSWER));
        DefaultAntiController controller = (DefaultAntiController) SdkCore.getInstance().getAntiController();
        controller.onPopupShow(answer.getAntiAuthDialog(), answer.getOtherPopups());
        AntiAuthDialog form = AntiHost.shown(AntiAuthDialog.class);
        assertEquals("实名认证", ((TextView) form.findViewById(ResourceUtils.getId("m4399_ope_id_tv_title"))).getText().toString());

        // Running the main looper lets layout happen, so the decor view has a measured width. The
        // check converts 280dp to pixels with the display density, for example 280 × 2.0 = 560 px.
        ShadowLooper.idleMainLooper();
        assertTrue("the form is drawn at its 280dp", form.getWindow().getDecorView().getWidth() >= 280 * form.getContext().getResources().getDisplayMetrics().density);
        // The close button's new_popups action with target 'tip' replaces the form with the tip
        // dialog.
        AntiHost.click(form, "m4399_ope_id_iv_close");
        AntiTipDialog tip = AntiHost.shown(AntiTipDialog.class);
        assertNotNull(tip);
        assertFalse(form.isShowing());
        assertEquals("请尽快完成实名", ((TextView) tip.findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip"))).getText().toString());
        // The tip's single configured button is rendered on the negative view, and its 'auth'
        // target brings the form back while the tip closes.
        AntiHost.click(tip, "m4399_ope_id_tv_negative");
        assertNotNull(AntiHost.shown(AntiAuthDialog.class));
        assertFalse(tip.isShowing());
    }

    @Test
    public void theFormRefusesAnIdWithABadChecksum() throws Exception {
        AntiHost.startGame();
        AntiAuthDialog form = showForm();
        ((EditText) form.findViewById(ResourceUtils.getId("m4399_ope_id_edt_name"))).setText("张三");
        ((EditText) form.findViewById(ResourceUtils.getId("m4399_ope_id_edt_identify"))).setText("110101199003071230");
        AntiHost.click(form, "m4399_ope_id_tv_commit");
        // The toast is checked right after the click, with only the main looper idled, and the
        // form stays open, so no network round trip is involved in this refusal.
        assertEquals(ResourceUtils.getString("m4399_ope_bind_id_series_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
    }

    @Test
    public void anUnderAgeIdAsksOnceAndItsBackButtonReopensTheForm() throws Exception {
        AntiHost.startGame();
        // Turns the one-time under-age tip on. The snapshot of bind requests taken next lets the
        // end of the test prove that the back button sent no bind.
        SdkCore.getInstance().setShowUnderAgeTip(true);
        String bound = AntiHost.requests("user-bindId");
        AntiAuthDialog form = showForm();
        ((EditText) form.findViewById(ResourceUtils.getId("m4399_ope_id_edt_name"))).setText("张三");
        ((EditText) form.findViewById(ResourceUtils.getId("m4399_ope_id_edt_identify"))).setText("11010120150307123X");
        AntiHost.click(form, "m4399_ope_id_tv_commit");
        assertTrue(Host.idleUntil(() -> AntiHost.shown(AntiAuthUnderAgeDialog.class) != null, 10000));
        // The flag is cleared once the tip has shown, so it appears only once.
        assertFalse(SdkCore.getInstance().isUnderAgeTipEnabled());
        AntiAuthUnderAgeDialog tip = AntiHost.shown(AntiAuthUnderAgeDialog.class);
        assertEquals("返回修改", ((TextView) tip.findViewById(ResourceUtils.getId("id_bind_cancel"))).getText().toString());
        AntiHost.click(tip, "id_bind_cancel");
        // Half a second of idling gives the dismiss and the reopening of the form time to run.
        Host.idleFor(500);
        assertFalse(tip.isShowing());
        assertNotNull(AntiHost.shown(AntiAuthDialog.class));
        assertEquals(bound, AntiHost.requests("user-bindId"));
    }

    @Test
    public void aForcedStopAnsweredDuringTheCountdownStillShowsItsDialog() throws Exception {
        AntiHost.startGame();
        // A separate HeartbeatController is put into the countdown state before it receives a
        // no-game answer. The forced dialog must still show in that state.
        HeartbeatController heartbeat = new HeartbeatController((DefaultAntiController) SdkCore.getInstance().getAntiController());
        heartbeat.setCountdownStarted(true);
        heartbeat.onData(AntiCode.ANTI_NOGAME, new JSONObject("{'pop_config':[{'type':1,'force':1,'title':'防沉迷提示',"
                + "'content':'今日时间已用完','buttons':[{'text':'退出游戏','action':'exit_game'}]}]}"));
        assertNotNull(AntiHost.shown(PreventAddictionDialog.class));
    }

    @Test
    public void delayCouponsCountDownAndShowTheBanner() throws Exception {
        final android.app.Activity game = AntiHost.startGame();
        AntiHost.login("saver");
        // Marks the process as cached before the coupon request, so the countdown runs while the
        // game counts as background.
        AntiHost.setBackground(true);
        // The one-element array lets the lambda store the callback's result, since a local
        // captured by a lambda must be effectively final.
        final Result<?>[] result = new Result<?>[1];
        DelayCouponManager coupons = SdkCore.getInstance().getCouponManager();
        coupons.requestDelay(r -> result[0] = r);
        assertTrue(Host.idleUntil(() -> result[0] != null, 10000));
        assertTrue(result[0].isSuccess() && coupons.hasDelayCoupons());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After 4 s of looper time the remaining delay is already 0. Two more seconds then leave a
        // HintBannerView among the window manager's views.
        assertEquals(0, coupons.getMaxDelaySeconds());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(game.getWindowManager());
        assertTrue(wm.getViews().stream().anyMatch(v -> v instanceof HintBannerView));
    }

    @Test
    public void aCouponThatRunsOutAfterTheGameLeftShowsNoBanner() throws Exception {
        final android.app.Activity game = AntiHost.startGame();
        AntiHost.login("saver");
        AntiHost.setBackground(true);
        final Result<?>[] result = new Result<?>[1];
        SdkCore.getInstance().getCouponManager().requestDelay(r -> result[0] = r);
        assertTrue(Host.idleUntil(() -> result[0] != null, 10000));
        // The activity is finished before the countdown ends, so no attached banner may remain
        // after 6 s.
        game.finish();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(AntiHost.banners(game).isEmpty());
    }
}
