/*
 * Shows a privacy document in a WebView, using the layout from the current WoLoginState's UI
 * model. The document is a string resource id passed by the login screen, defaulting to the same
 * protocol resource its in-text link opens, and is resolved with getString before loading. While a
 * page loads the WebView is hidden and a progress bar is shown; on destroy the view's history,
 * form data and cache and the app's WebView cookies are cleared.
 */
package cn.m4399.operate.control.onekey.wo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.m4399.operate.OneKeyLoginManager;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;

public class WoPrivacyContentActivity extends FragmentActivity {

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The return view goes through onBackPressed, so it closes the screen the same way the
        // system back key does.
        setClickListener(ResourceUtils.getViewId("ct_account_webview_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final WebView webView = findViewById(ResourceUtils.getViewId("ct_account_webview"));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                            JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                final ProgressBar bar = findViewById(
                        ResourceUtils.getViewId("ct_account_progressbar_gradient"));
                // At 100 the bar is filled, then hidden 400 ms later so the full bar is seen
                // briefly; any lower value shows it again, which covers a new page starting.
                if (newProgress == 100) {
                    bar.setProgress(newProgress);
                    bar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bar.setVisibility(View.GONE);
                        }
                    }, 400);
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView stays invisible from page start to page finish, so partly rendered
                // content is not shown; INVISIBLE keeps its space in the layout.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.INVISIBLE);
            }
        });

        WebSettings websettings = webView.getSettings();
        // JavaScript and DOM storage are on for the page's scripts, while file access is off.
        websettings.setJavaScriptEnabled(true);
        websettings.setAllowFileAccess(false);
        websettings.setAllowContentAccess(true);
        websettings.setDatabaseEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setAppCacheEnabled(true);
        websettings.setUseWideViewPort(true);

        Intent intent = getIntent();
        // The default applies when the login screen sent no id; getString then throws if the value
        // is not a string resource.
        final int urlRes = intent.getIntExtra(
                "WoPrivacyContentActivity.KEY_PRIVACY_URL",
                ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"));
        webView.loadUrl(getString(urlRes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        // Same cast as the login screen: the current login state must be a WoLoginState.
        setContentView(((WoLoginState) OneKeyLoginManager.getInstance().getLoginState()).getUiModel().privacyContentActivityLayout());

        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears this WebView's data when the screen goes away; removeAllCookie wipes every
        // WebView cookie in the app, not only this page's.
        WebView webView = findViewById(ResourceUtils.getViewId("ct_account_webview"));

        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.removeSessionCookie();
        manager.removeAllCookie();
    }

    private void setClickListener(@IdRes int viewId, View.OnClickListener clickListener) {
        View view = findViewById(viewId);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(clickListener);
    }
}
