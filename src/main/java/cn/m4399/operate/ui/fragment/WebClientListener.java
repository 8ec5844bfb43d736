/*
 * Default callbacks for CustomWebFragment. Page errors are logged as a warning, and SSL errors are
 * cancelled so the page does not load over a failed certificate check. Close, page start and page
 * finish do nothing until a subclass overrides them.
 */
package cn.m4399.operate.ui.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.m4399.operate.Logger;

/**
 * CustomWebFragment 的页面事件，子类按需覆盖
 */
public class WebClientListener {
    public void onClose(CustomWebFragment fragment) {
    }

    public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode, String description,
            String failingUrl) {
        Logger.warn("web error " + errorCode + " " + description + " " + failingUrl);
    }

    public void onReceivedSslError(CustomWebFragment fragment, WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public void onPageStarted(CustomWebFragment fragment, WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(CustomWebFragment fragment, WebView view, String url) {
    }
}
