/*
 * Reports the game's current app state to the heartbeat endpoint once per run, together with the
 * device and package name. The shared static state is set elsewhere. Responses and failures are
 * only logged, and there is no retry.
 */
package cn.m4399.operate.control.collect;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkCore;

/**
 * 在线心跳：定时上报游戏当前的前后台状态
 */
public class HeartbeatTask implements Runnable {

    /** 最近一次上报的状态，由 AppStateWatcher 更新 */
    static String state = "APP_DID_FINISH_LAUNCHING";

    /**
     * Used only for its package name.
     */
    private final Context context;

    public HeartbeatTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        // The static value is read at send time, so whatever was last written goes out.
        params.put("state", state);
        params.put("package", context.getPackageName());
        // SyncHttpClient blocks the calling thread until the request ends, so run must not be
        // called from the UI thread.
        new SyncHttpClient().post(ApiEndpoints.HEARTBEAT_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.debug("heartbeat %s: %s", state, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug("heartbeat failed: %s", throwable);
            }
        });
    }
}
