/*
 * Queues events as pairs of name and detail string in a shared, lock-guarded list. flush() drains
 * the list and posts each pair separately to ApiEndpoints.EVENT_URL along with the device id.
 * report() is log() followed by an immediate flush().
 */
package cn.m4399.operate;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录运行中的异常事件（事件名 + 详情）：log 记下，report 连同记下的一起上报，flush 上报记下的。
 */
public class EventLogger {

    private static final EventLogger TRACKER = new EventLogger();
    private final List<String[]> pending = new ArrayList<String[]>();

    public static EventLogger getInstance() {
        return TRACKER;
    }

    public static void log(String event, JSONObject detail) {
        Logger.info("[event] %s: %s", event, detail);
        synchronized (TRACKER.pending) {
            // A null detail is stored as the text "null" by String.valueOf.
            TRACKER.pending.add(new String[]{event, String.valueOf(detail)});
        }
    }

    public static void report(String event, JSONObject detail) {
        log(event, detail);
        TRACKER.flush();
    }

    public void flush() {
        List<String[]> events;
        // Copies and then clears under the lock, so posting happens outside it; events logged in
        // the meantime wait for the next flush.
        synchronized (pending) {
            events = new ArrayList<String[]>(pending);
            pending.clear();
        }
        for (String[] event : events) {
            RequestParams params = new RequestParams();
            params.put("event", event[0]);
            params.put("detail", event[1]);
            params.put("device", SdkCore.getInstance().getDevice());
            // answered on the main looper, so that a thread with no looper (the update check's) can flush too
            new HttpClient().post(ApiEndpoints.EVENT_URL, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    Logger.debug("event report failed: %s", throwable);
                }
            });
        }
    }
}
