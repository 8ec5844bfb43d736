/*
 * Entry point of data collection. start schedules the heartbeat task and the app state watcher on
 * two single-thread schedulers. It also registers a receiver that feeds screen-off and unlock
 * broadcasts into the watcher through setState. stop unregisters the receiver, flushes the tracker
 * and shuts down both schedulers.
 */
package cn.m4399.operate.control.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkCore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 数据采集的总入口
 */
public class DataCollector {

    /**
     * Static, so start takes effect once per process across all instances; stop does not reset it,
     * so a later start returns at once.
     */
    private static boolean started = false;
    private Context context;
    private AppStateWatcher appStateWatcher;
    private ScheduledExecutorService heartbeatExecutor;
    private ScheduledExecutorService gameWatcherExecutor;
    private HeartbeatTask heartbeatTask;
    private GameStateBroadcastReceiver stateReceiver;

    public DataCollector(Context context) {
        this.context = context;
        appStateWatcher = new AppStateWatcher(this.context);
        heartbeatTask = new HeartbeatTask(this.context);
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        stateReceiver = new GameStateBroadcastReceiver();
        // Registered on the application context, and stop unregisters on the same context.
        context.getApplicationContext().registerReceiver(stateReceiver, filter);
    }

    public void start(JSONObject recordConf) {
        if (started) {
            return;
        }
        started = true;
        // A missing config becomes an empty object, so both intervals fall back to their defaults
        // of 20 and 5 seconds.
        if (recordConf == null) recordConf = new JSONObject();
        // start in 0s, and report in every interval seecond.
        int hbInterval = recordConf.optInt("heartbeat_time_interval", 20);
        int scInterval = recordConf.optInt("gamewatcher_time_interval", 5);
        Logger.info("hbInterval : " + hbInterval + ", scInterval: " + scInterval);
        Logger.dump(SdkCore.getInstance().getConfig().toString());

        gameWatcherExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        // Both tasks first run immediately (delay 0) and then at a fixed rate, e.g. heartbeat at
        // 0, 20 and 40 seconds.
        heartbeatExecutor.scheduleAtFixedRate(heartbeatTask, 0, hbInterval, TimeUnit.SECONDS);
        gameWatcherExecutor.scheduleAtFixedRate(appStateWatcher, 0, scInterval, TimeUnit.SECONDS);
        // 监听手机锁屏解锁
        registerStateReceiver();
    }

    public void stop() {
        try {
            if (stateReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // the flush below is then skipped, but finally still runs.
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            }
            // 关闭的最后刷新
            SdkCore.getInstance().getTracker().flush();
        } catch (IllegalArgumentException e) {
            Logger.info("This broadcaster already unregisted.");
        } finally {
            stateReceiver = null;
            if (heartbeatExecutor != null) {
                // After shutdown no further periodic runs start, though a run already in progress
                // finishes.
                heartbeatExecutor.shutdown();
            }
            if (gameWatcherExecutor != null) {
                gameWatcherExecutor.shutdown();
            }
        }
    }

    public class GameStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                appStateWatcher.setState("SCREEN_OFF");
                Logger.info("Screen off...");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                appStateWatcher.setState("SCREEN_UNLOCK");
                Logger.info("Unlock keyguard...");
            }
        }
    }
}
