/*
 * Robolectric tests follow play-time tracking after a login. For a minor they cover the time-limit
 * dialog, the advice banner, the countdown banner and the offline dialog, whose exit logs the user
 * out. For an adult they cover the notice and coupon dialogs and the heartbeat going quiet, and
 * then check that a second login shows no notice. Each step advances the main looper through
 * AntiHost and checks dialogs, banners or the stub server's request log.
 */
package cn.m4399.operate.control.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.m4399.example.ExampleGame;
import cn.m4399.example.Host;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.coupon.GetCouponDialog;
import cn.m4399.operate.control.initilize.AnnouncementDialog;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play-time tracking after login: the heartbeat, the time-limit dialog, bubbles, countdown and offline; the notice. */
@RunWith(RobolectricTestRunner.class)
public class AntiWatchTest {

    /**
     * The negative button's text tells the final offline dialog, which reads the exit label, apart
     * from the earlier time-limit dialog.
     */
    private static String negative(PreventAddictionDialog d) {
        return ((TextView) d.findViewById(ResourceUtils.getId("m4399_ope_id_tv_negative"))).getText().toString();
    }

    @Test
    public void minorIsWarnedCountedDownAndTheOfflineExitLogsOut() throws Exception {
        final ExampleGame game = AntiHost.startGame();
        AntiHost.login("kid");
        assertTrue(Host.idleUntil(() -> AntiHost.shown(PreventAddictionDialog.class) != null, 15000));
        // The heartbeat carries the uid that the stub server returned at login for this user.
        assertTrue(AntiHost.requests("/online/heartbeat").contains("uid=100021"));
        assertTrue(AntiHost.banners(game).isEmpty());
        AntiHost.click(AntiHost.shown(PreventAddictionDialog.class), "m4399_ope_id_tv_negative");
        assertTrue(AntiHost.banners(game).contains("健康游戏忠告：合理安排时间"));
        AntiHost.setBackground(true);
        AntiHost.play(20, () -> false);
        // While the process is cached, 20 s of play produce no heartbeat reporting duration=11.
        // Back in the foreground, one later does.
        assertFalse(AntiHost.requests("/online/heartbeat").contains("duration=11"));
        AntiHost.setBackground(false);

        // Stops as soon as the 15-second countdown banner appears, or after 30 s.
        AntiHost.play(30, () -> AntiHost.banners(game).contains("距离防沉迷下线还有 15 秒"));
        assertTrue(AntiHost.requests("/online/heartbeat").contains("duration=11"));
        // Waits until the showing dialog is the one whose negative button reads the exit label.
        AntiHost.play(40, () -> AntiHost.shown(PreventAddictionDialog.class) != null
                && "退出游戏".equals(negative(AntiHost.shown(PreventAddictionDialog.class))));
        PreventAddictionDialog offline = AntiHost.shown(PreventAddictionDialog.class);
        assertNotNull(offline);
        AntiHost.click(offline, "m4399_ope_id_tv_negative");
        // Exiting is expected to send a logout request to the server, after which OperateCenter
        // reports no login.
        assertTrue(Host.idleUntil(() -> !AntiHost.requests("oauth-logout").isEmpty(), 10000));
        assertFalse(OperateCenter.getInstance().isLogin());
        assertFalse(offline.isShowing());
    }

    @Test
    public void adultIsReleasedAndANewUserSeesTheNoticeThenTheCouponOnce() throws Exception {
        AntiHost.startGame();
        AntiHost.login("grownup");
        assertTrue(Host.idleUntil(() -> AntiHost.shown(AnnouncementDialog.class) != null, 15000));
        AnnouncementDialog notice = AntiHost.shown(AnnouncementDialog.class);
        // Ticking the do-not-show-again box before closing is what makes the close request carry
        // nid=7 and keeps the notice away on the second login.
        AntiHost.click(notice, "m4399_ope_id_cb_select_not_tip");
        AntiHost.click(notice, "m4399_ope_id_base_dialog_iv_close");
        assertTrue(Host.idleUntil(() -> AntiHost.shown(GetCouponDialog.class) != null, 10000));
        GetCouponDialog coupon = AntiHost.shown(GetCouponDialog.class);
        assertEquals("5", ((TextView) coupon.findViewById(ResourceUtils.getId("m4399_ope_id_tv_money"))).getText().toString());
        AntiHost.click(coupon, "m4399_ope_id_btn_get");
        assertFalse(coupon.isShowing());
        assertTrue(AntiHost.requests("complaint-closeNotice").contains("nid=7"));

        int beats = AntiHost.requests("/online/heartbeat").split("\n").length;
        AntiHost.play(30, () -> false);
        // No heartbeat is added over 30 s, which shows the adult was released from the watch.
        assertEquals(beats, AntiHost.requests("/online/heartbeat").split("\n").length);

        SdkCore.getInstance().getUserCenter().onLogout();
        AntiHost.login("grownup");
        // Waits for a heartbeat newer than those counted above, then idles 1 s more so that any
        // notice could appear. The wait's result is not asserted.
        Host.idleUntil(() -> AntiHost.requests("/online/heartbeat").split("\n").length > beats, 10000);
        Host.idleFor(1000);
        assertNull(AntiHost.shown(AnnouncementDialog.class));
        assertEquals(1, AntiHost.requests("gbcoupon-getNew.html").split("\n").length);
    }
}
