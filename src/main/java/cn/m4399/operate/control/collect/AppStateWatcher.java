/*
 * Polls this app's process importance on each run call and turns it into lifecycle states that are
 * posted to the report endpoint. Screen-off and unlock events pushed in through setState also feed
 * into those states. The current state is a static String shared by every instance: run reads it,
 * and the private transitions and setState overwrite it. Each reported state is first copied into
 * HeartbeatTask.state. At the end of each run the listener, if set, receives whether the app is in
 * the background or the screen is off.
 */
package cn.m4399.operate.control.collect;

import android.app.ActivityManager;
import android.content.Context;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.BackgroundReporter;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkCore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AppStateWatcher implements Runnable {

    private boolean screenOff;
    private Context context;
    private ActivityManager activityManager;
    private StateListener listener;
    /**
     * Importance seen by the previous run; it starts at 0, so the first run that sees the
     * background level triggers a background report.
     */
    private int lastImportance;
    // 默认状态
    private static String currentState = "APP_DID_FINISH_LAUNCHING";

    public AppStateWatcher(Context ctx) {
        context = ctx;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private int getImportance() {
        // Stays 0 when no running process matches this package name; computeState treats 0 as not
        // active.
        int importance = 0;
        // 获取activity进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    importance = appProcess.importance;
                    break;
                }
            }
        }

        return importance;
    }

    private void onResignActive() {
        reportState("APP_WILL_RESIGN_ACTIVE");
        currentState = "APP_WILL_RESIGN_ACTIVE";
    }

    private void onFinishLaunching() {
        reportState("APP_DID_FINISH_LAUNCHING");
        // Launch is reported once, then the state moves on to active, so the next run goes to the
        // comparison branch instead of reporting launch again.
        currentState = "APP_DID_BECOME_ACTIVE";
    }

    private void onBecomeActive() {
        reportState("APP_DID_BECOME_ACTIVE");
        currentState = "APP_DID_BECOME_ACTIVE";
    }

    public void setState(String state) {
        // 外部broadcast更新状态
        currentState = state;
    }

    @Override
    public void run() {
        boolean backgroundOrScreenOff = false;

        int importance = getImportance();
        // Only the exact background level sets this flag; the service and empty levels do not.
        boolean inBackground = importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Comparing with the previous level makes the background report fire only on the
        // transition into background, not on every run.
        if (lastImportance != importance && inBackground) {
            // 后台检查
            new BackgroundReporter().report();
        }
        lastImportance = importance;

        // 在监听过程中，优先考虑接口投递的状态事件
        if (currentState.equals("APP_DID_FINISH_LAUNCHING")) {
            // 游戏启动
            onFinishLaunching();
        } else if (currentState.equals("SCREEN_OFF")) {
            // 屏幕锁屏
            screenOff = true;
            // onResignActive replaces SCREEN_OFF with the resign state, so later runs fall to the
            // last branch. There screenOff keeps computeState at resign, and nothing more is
            // reported until unlock.
            onResignActive();
        } else if (currentState.equals("SCREEN_UNLOCK")) {
            // 屏幕解锁
            screenOff = false;
            // screenOff was just cleared, so importance alone decides here.
            String state = computeState();
            if (state.equals("APP_DID_BECOME_ACTIVE")) {
                // 处于前台
                onBecomeActive();
            } else {
                // 必不在前台
                currentState = "APP_WILL_RESIGN_ACTIVE";
            }
        } else {
            // 以下两种情况，均是由watcher感知到nextState的变化
            String nextState = computeState();
            // Covers the active and resign states and any other value passed to setState; a report
            // is sent only when the computed state differs, e.g. active to resign after the user
            // switches apps.
            if (!currentState.equals(nextState)) {
                // 状态更新为下一状态
                reportState(nextState);
                currentState = nextState;
            }
        }

        // 切换到后台 || 锁屏
        backgroundOrScreenOff = inBackground || screenOff;
        notifyListener(backgroundOrScreenOff);
    }

    // * 支持的后台状态检测
    // * APP_DID_FINISH_LAUNCHING
    // * APP_DID_BECOME_ACTIVE
    // * APP_WILL_RESIGN_ACTIVE
    // * SCREEN_OFF
    // * SCREEN_UNLOCK
    private final String computeState() {
        String nextState;

        // Screen off takes priority over whatever importance the process has.
        if (screenOff) {
            nextState = "APP_WILL_RESIGN_ACTIVE";
        } else {
            switch (getImportance()) {
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26:
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                    nextState = "APP_DID_BECOME_ACTIVE";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
                // Any other level, including the 0 returned when the process is not found, counts
                // as resigning.
                default:
                    nextState = "APP_WILL_RESIGN_ACTIVE";
                    break;
            }
        }

        return nextState;
    }

    private void reportState(String state) {
        // 保存状态
        saveState(state);
        // The post runs synchronously on the caller's thread, which is the watcher's scheduler
        // thread when called from run; a new client is built for each report and its connection
        // manager is closed in finally.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(ApiEndpoints.reportUrl);
        try {
            ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("action", state));
            pairs.add(new BasicNameValuePair("device", SdkCore.getInstance().getDevice()));
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                String end = System.currentTimeMillis() + "";
                // currentState still holds the previous state at this point, because callers
                // update it only after reportState returns, so the log reads old====>new.
                Logger.info(currentState + "====>" + state + ": " + result + " at " + end);
            }
        } catch (Exception e) {
            // Network and encoding errors are printed and dropped; the state has already been
            // saved to HeartbeatTask.
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * The argument is the background-or-screen-off flag computed in run.
     */
    private void notifyListener(boolean changed) {
        if (listener != null) {
            listener.onStateChanged(changed);
        }
    }

    public interface StateListener {
        void onStateChanged(boolean changed);
    }

    private void saveState(String state) {
        HeartbeatTask.state = state;
    }

}
