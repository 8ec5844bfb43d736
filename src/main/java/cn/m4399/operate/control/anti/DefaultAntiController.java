/*
 * Runs the anti-addiction timer: it counts play time in seconds, sends heartbeats, and reacts to
 * their results with bubbles, dialogs and a countdown. AntiBroadcast calls setPaused; each call
 * made in the foreground with no heartbeat dialog showing adds interval to elapsed. While
 * watching, that call also adds to the stored daily count and triggers checkTask when elapsed
 * crosses a multiple of the heartbeat interval; checkTask sends a heartbeat carrying elapsed.
 * Heartbeat results come back through the AntiListener methods, and startCountDown drives
 * CountDownTask until it shows the final dialog and calls onTimeout. start and restart both reset
 * the watch state and send a heartbeat at once, but restart goes ahead only when refreshUid
 * succeeds.
 */
package cn.m4399.operate.control.anti;

import android.app.Dialog;
import android.text.TextUtils;

import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.TimeDialogEntity;
import cn.m4399.operate.AntiAuthDialogEntity;
import cn.m4399.operate.CountDownEntity;
import cn.m4399.operate.Scheduler;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.initilize.AnnouncementController;

import java.util.HashMap;
import java.util.Map;

public class DefaultAntiController extends AntiController implements AntiListener {
    private boolean watching;
    private final Runnable checkTask;
    private final Scheduler scheduler;
    // 累计时长，开始计时时为 1。
    private int elapsed;
    /**
     * Seconds added on each setPaused tick. It is also the width of the window used to detect a
     * heartbeat boundary.
     */
    private int interval;
    private final HeartbeatController heartbeat;
    private final AntiDialogHost dialogHost;

    /**
     * Set when the countdown runs out or the controller is torn down. While true, dialogs and
     * bubbles requested by heartbeats are suppressed.
     */
    private boolean timeout;
    private boolean paused; // 是否处于后台或灭屏
    private CountDownTask countDownTask;

    private final AntiBroadcast broadcast;
    private volatile Map<String, Dialog> dialogs;

    DefaultAntiController() {
        this.scheduler = new Scheduler();
        this.elapsed = 1;
        this.interval = 5;
        this.watching = true;

        this.checkTask = new Runnable() {
            @Override
            public void run() {
                // Sends elapsed as it is when the task runs, not when it was queued.
                DefaultAntiController.this.heartbeat.sendHeartbeat(elapsed);
            }
        };

        this.dialogHost = new AntiDialogPresenter(this);
        this.heartbeat = new HeartbeatController(this);
        this.broadcast = new AntiBroadcast(this);
        // The broadcast heartbeat is scheduled here in the constructor, before start or restart is
        // called.
        this.broadcast.scheduleHeartbeat();

        dialogs = new HashMap<>();
    }

    /**
     * Records the timeout, then sends one more heartbeat with the current elapsed.
     */
    private void onTimeout() {
        this.timeout = true;
        this.scheduler.execute(checkTask);
    }

    @Override
    public boolean isAntiDisabled() {
        // Returns the heartbeat's dialog-showing flag.
        return this.heartbeat.isDialogShowing;
    }

    @Override
    public Map<String, Dialog> getDialogs() {
        return dialogs;
    }

    /**
     * Unlike restart, this tears down with resetFlags rather than resetAll, and restarts without
     * checking refreshUid.
     */
    @Override
    public void start() {
        // 关闭所有已经打开的提示框
        this.dialogHost.dismissAll();
        // Teardown last anti state.
        this.teardown();
        // 开始防沉迷流程
        this.restartWatch();
    }

    @Override
    public void resetInitializer() {
        AnnouncementController.getInstance().showAnnouncement();
    }

    @Override
    public void restart() {
        this.destroy();
        this.startWatch();
    }

    @Override
    public void startWatch() {
        // When refreshUid returns false nothing is reset, so the controller keeps the state
        // destroy left: watching false and timeout true.
        if (this.heartbeat.refreshUid()) {
            AntiLog.log("start watch");

            this.broadcast.registerReceiver();
            this.scheduler.reset();
            this.dialogHost.dismissAll();
            this.elapsed = 1;
            this.timeout = false;
            this.watching = true;
            this.heartbeat.setCountdownStarted(false);
            this.scheduler.execute(checkTask);
        }
    }

    /**
     * Same steps as destroy, except that the heartbeat resets only its flags instead of
     * everything.
     */
    public void teardown() {
        AntiLog.log("anti destroy");

        if (countDownTask != null) {
            countDownTask.cancel();
        }
        this.stopWatch();
        this.timeout = true;
        // -1 marks a stopped timer; restarting the watch sets it back to 1.
        this.elapsed = -1;

        heartbeat.resetFlags();
    }

    public void restartWatch() {
        this.broadcast.registerReceiver();
        this.scheduler.reset();
        this.dialogHost.dismissAll();
        this.elapsed = 1;
        this.timeout = false;
        this.watching = true;
        this.heartbeat.setCountdownStarted(false);
        this.scheduler.execute(checkTask);
    }

    @Override
    public void putDialog(String tag, Dialog dialog) {
        dialogs.put(tag, dialog);
    }

    @Override
    public void resetTime() {
        this.elapsed = 1;
    }

    @Override
    public void release() {
        this.destroy();
    }

    @Override
    public void stopHeartbeat() {
        this.heartbeat.flushPending();
    }

    @Override
    public void destroy() {
        AntiLog.log("anti destroy");

        if (this.countDownTask != null) {
            this.countDownTask.cancel();
        }
        this.stopWatch();
        this.timeout = true;
        this.elapsed = -1;

        heartbeat.resetAll();
    }

    @Override
    public void clearHeartbeatUid() {
        dialogHost.dismissAll();
        SdkCore.getInstance().save("last_heartbeat_uid", "");
    }

    @Override
    public void setPaused(boolean background) {
        this.paused = background;

        // Time accrues only while in the foreground with the screen on and no heartbeat dialog
        // showing.
        if (!this.paused && !this.heartbeat.isDialogShowing) {
            this.elapsed += this.interval;

            if (this.watching) {
                // The stored daily count grows only while watching, keyed by the heartbeat uid.
                AntiPreferences.addCount(heartbeat.getUidString(), interval);

                AntiLog.log("timeLast=%s,interval=%s,offset=%s",  this.elapsed, this.heartbeat.interval, this.interval);

                // Fires a heartbeat when elapsed has just crossed a multiple of the heartbeat
                // interval. With heartbeat.interval 60 and interval 5, elapsed runs 1, 6, …, 56,
                // 61, and 61 % 60 = 1 < 5 sends one.
                if (this.elapsed % this.heartbeat.interval < this.interval) {
                    this.scheduler.execute(this.checkTask);
                }
            }
        }
    }

    @Override
    public void stopWatch() {
        this.heartbeat.setCountdownStarted(false);
        this.watching = false;
    }

    @Override
    public void addDirtyTime(int dirtyTime) {
        // Adds the reported time at once and sends a heartbeat straight away, whether or not the
        // app is paused.
        this.elapsed += dirtyTime;
        this.scheduler.execute(this.checkTask);
        AntiLog.log("dirtyTime=%s,timeLast=%s", dirtyTime, this.elapsed);
    }

    @Override
    public void onBubbleShow(BubbleEntity bubble) {
        AntiLog.log("onBubbleShow->isTimeOut=%s,%s", bubble, this.timeout);
        // Bubbles with empty content, and any bubble after a timeout, are dropped.
        if (!TextUtils.isEmpty(bubble.getContent()) && !this.timeout) {
            this.dialogHost.showBubble(bubble);
        }

    }

    @Override
    public void onDialogShow(TimeDialogEntity dialog) {
        // After a timeout no more dialogs are shown, and watching stops.
        if (this.timeout) {
            AntiLog.log("onDialogShow->dialog show but timeout is true");
            this.watching = false;
            return;
        }

        // 默认显示弹窗
        boolean show = true;

        // Shows once per user id: the stored flag is read, then set to true on every call, so only
        // the first call sees false.
        if (dialog.isFirstInstallOnly()) {
            // 仅首次显示
            SdkCore sdk = SdkCore.getInstance();
            String key = sdk.getUser().getUid() + "_" + "FIRST_INSTALL";
            show = sdk.getBoolean(key, false) == false;
            sdk.save(key, true);
        }
        AntiLog.log("onDialogShow->show=%s,dialog=%s", show, dialog);

        if (show) {
                this.dialogHost.showPreventAddiction(dialog);
            } else {
            // When the dialog is skipped, the heartbeat's pending state is flushed instead.
            this.heartbeat.flushPending();
        }
    }

    @Override
    public void onPopupShow(AntiAuthDialogEntity dialog, Map<String, Object> popupsData) {
        if (this.timeout) {
            AntiLog.log("onDialogShow->dialog show but timeout is true");
            this.watching = false;
            return;
        }

        // 默认显示弹窗
        boolean show = true;

        // Uses the same per-user FIRST_INSTALL key as onDialogShow, so whichever of the two runs
        // first uses up the single showing.
        if (dialog.isFirstInstallOnly()) {
            // 仅首次显示
            SdkCore sdk = SdkCore.getInstance();
            String key = sdk.getUser().getUid() + "_" + "FIRST_INSTALL";
            show = sdk.getBoolean(key, false) == false;
            sdk.save(key, true);
        }
        AntiLog.log("onDialogShow->show=%s,dialog=%s", show, dialog);

        if (show) {
                this.dialogHost.showAntiAuth(dialog, popupsData);
            } else {
            this.heartbeat.flushPending();
        }
    }

    @Override
    public void startCountDown(TimeDialogEntity dialog, CountDownEntity rule, int remain) {
        // Only one countdown runs at a time; the old one is cancelled before the new one is
        // scheduled.
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        countDownTask = new CountDownTask(dialog, rule, remain);
        // 5 秒之后开始倒计时
        this.scheduler.schedule(countDownTask, 5000);
    }

    /**
     * Counts remaining seconds down in steps of 5. The final dialog and onTimeout come when
     * findThreshold returns 0.
     */
    private class CountDownTask implements Runnable {
        private final CountDownEntity rule;
        private final TimeDialogEntity dialog;
        private int remaining;
        private boolean cancelled;

        CountDownTask(TimeDialogEntity dialog, CountDownEntity rule, int remain) {
            this.rule = rule;
            this.dialog = dialog;
            this.remaining = remain;
        }

        /**
         * Zeroes remaining and removes the task from the scheduler. cancelled also makes any run
         * already queued return at once.
         */
        void cancel() {
            this.cancelled = true;
            this.remaining = 0;
            DefaultAntiController.this.scheduler.cancel(this);
        }

        @Override
        public void run() {
            // While paused the step is skipped, so time in the background or with the screen off
            // is not counted down.
            if (this.cancelled || DefaultAntiController.this.paused) {
                return;
            }
            // 每 5 s 找一下是否有气泡对应的分钟，有则显示。
            remaining -= 5;
            AntiLog.log("count down remain =%s", remaining);
            // A positive threshold selects the bubble for that moment, 0 means time is up, and a
            // negative result does nothing. For example, remain 65 becomes 60 on the first run,
            // and findThreshold is asked about 60.
            int threshold = AntiUtils.findThreshold(remaining, rule.getMoments());

            if (threshold > 0) {
                BubbleEntity bubble = rule.getEntity(threshold);
                if (bubble != null) {
                    DefaultAntiController.this.dialogHost.showBubble(bubble);
                }
            } else if(threshold == 0) {
                DefaultAntiController.this.dialogHost.showPreventAddiction(dialog);

                // 倒计时结束，停止计时。
                cancelled = true;
                // After the final dialog is shown, the task has already marked itself cancelled,
                // and this sends the timeout heartbeat.
                DefaultAntiController.this.onTimeout();
            }
        }
    }
}
