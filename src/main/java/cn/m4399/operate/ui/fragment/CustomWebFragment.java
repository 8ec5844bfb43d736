/*
 * Hosts a titled WebView page. Its title, URL, JavaScript bridges and listener must be set before
 * the view is created, since onCreateView reads them once. Page events, the close button and a
 * goBack with no history are forwarded to a WebClientListener, whose default only logs errors and
 * cancels SSL errors. A static opened flag is set by prepare and onCreateView and cleared in
 * onDestroyView, so callers can check through isOpened whether a page is showing.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通用网页：标题栏 + WebView，可注入 JS 桥
 */
public class CustomWebFragment extends Fragment {
    /**
     * Shared by all instances, so it tracks one page at a time: destroying any page's view clears
     * it, even if another page is still shown.
     */
    private static boolean opened;

    private String title;
    private String url;
    private int containerId;
    /**
     * When set, back always closes instead of navigating, and history is cleared after each page
     * finishes.
     */
    private boolean noHistory;
    private WebView webView;
    /**
     * Defaults to a plain WebClientListener, so with no listener set, close and back do nothing.
     */
    private WebClientListener listener = new WebClientListener();
    /**
     * A linked map keeps insertion order; adding a second object under the same name replaces the
     * first.
     */
    private final Map<String, Object> jsInterfaces = new LinkedHashMap<>();

    public static boolean isOpened() {
        return opened;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    // Marks the page as opened from now on, so a second open request is refused until it closes.
    public void prepare() {
        opened = true;
    }

    public void setNoHistory() {
        noHistory = true;
    }

    public void setWebClientListener(WebClientListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only if called before onCreateView, where the map is applied to the new
     * WebView.
     */
    public void addJavascriptInterface(Object object, String name) {
        jsInterfaces.put(name, object);
    }

    public void goBack() {
        if (!noHistory && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            listener.onClose(this);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        opened = true;
        View root = inflater.inflate(ResourceUtils.getLayout("m4399_ope_custom_web_fragment"), container, false);
        ((TextView) root.findViewById(ResourceUtils.getId("web_title"))).setText(title);
        root.findViewById(ResourceUtils.getId("web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose(CustomWebFragment.this);
            }
        });
        webView = (WebView) root.findViewById(ResourceUtils.getId("web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        for (Map.Entry<String, Object> each : jsInterfaces.entrySet()) {
            webView.addJavascriptInterface(each.getValue(), each.getKey());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(CustomWebFragment.this, view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing after each load keeps canGoBack false, so goBack falls through to
                // onClose.
                if (noHistory) {
                    view.clearHistory();
                }
                listener.onPageFinished(CustomWebFragment.this, view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(CustomWebFragment.this, view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                listener.onReceivedSslError(CustomWebFragment.this, view, handler, error);
            }
        });
        webView.loadUrl(url);
        return root;
    }

    @Override
    public void onDestroyView() {
        opened = false;
        super.onDestroyView();
    }
}
