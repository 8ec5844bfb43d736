/*
 * Tracks whether the screen is off or the app is in the background, and reports that to an
 * AntiListener. A broadcast receiver sets the screenOff flag on screen-off and user-present
 * events. heartbeatTask, run through the Scheduler, combines that flag with AppStateUtils and
 * calls listener.setPaused. screenOff only changes after registerReceiver has run, and that method
 * registers at most once.
 */
package cn.m4399.operate.control.anti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.operate.AppStateUtils;
import cn.m4399.operate.Scheduler;
import cn.m4399.operate.SdkCore;

/**
 * 防沉迷消息广播
 *
 */
class AntiBroadcast {
    // 事件变量，亮屏、灭屏
    private boolean screenOff = false;
    private Scheduler scheduler = new Scheduler();
    private final AntiListener listener;

    AntiBroadcast(AntiListener listener) {
        this.listener = listener;
    }

    void scheduleHeartbeat() {
        // Passes heartbeatTask to the scheduler with 5000 ms; whether it repeats depends on
        // Scheduler.
        this.scheduler.schedule(heartbeatTask, 5000);
    }

    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // 是否灭屏，或是处于后台
            Context context = SdkCore.getInstance().getContext();
            // A screen that is off counts as background without checking app state, and the
            // app-state check is skipped when the SDK has no context.
            boolean background = screenOff;
            if (context != null && !background) {
                background = AppStateUtils.isInBackground();
            }
            AntiLog.log("send heart background = %s", background);

            listener.setPaused(background);
        }
    };

    public class AntiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The flag is cleared on USER_PRESENT, not on screen-on, so a lit but still locked
            // screen keeps counting as off.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 灭屏
                screenOff = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 亮屏
                screenOff = false;
            }
        }

    }

    // 只注册一次 receiver
    private boolean registered = false;
    void registerReceiver() {
        if (registered) {
            return;
        }
        Context context = SdkCore.getInstance().getContext();
        if (context == null) {
            return;
        }
        // The flag is set only once a context exists, so a call made before the SDK has a context
        // can be repeated later. Registering on the application context keeps the receiver
        // independent of any single activity.
        registered = true;
        // 注册屏幕监听 receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        AntiBroadcastReceiver receiver = new AntiBroadcastReceiver();
        context.getApplicationContext().registerReceiver(receiver, filter);
    }
}
