/*
 * JS bridge for the complaints page; success hands the close notice to the main thread.
 */
package cn.m4399.operate.control.accountcenter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 网页 JS 桥 CommitComplaintsSuccess：投诉提交成功后通知页面关闭
 */
public class ComplaintsJSHandler {
    private Callback listener;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void success() {
        // WebView calls JS-interface methods off the UI thread, so the callback is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs; if none is set by then, nothing
                // happens.
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
    }
}
