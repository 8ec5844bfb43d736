/*
 * Runs a web login inside a WebView and reports at most one result to AccountLoginManager.
 * onCreate picks login_url, falling back to backup_url, and load records the redirect_uri query
 * parameter of whatever URL it loads. Every navigation is checked by catchRedirect: a URL starting
 * with that redirect_uri is turned into a JSON object of its query parameters, and the activity
 * ends. If the main page fails to load, the backup is loaded once. Finishing the activity any
 * other way reports a cancel from onDestroy.
 */
package cn.m4399.operate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.accountcenter.AccountLoginManager;

/**
 * OAuth2 网页登录：加载 login_url（失败时加载备用地址），页面最后跳转到 login_url 的 redirect_uri，
 * 其参数即会话信息；关闭页面则登录失败（18，用户取消）。
 */
public class LoginActivity extends Activity {
    private WebView webView;
    private String loginUrl;
    private String backupUrl;
    private String redirectUri;
    /**
     * Makes the first outcome win, so a redirect result is not followed by the cancel that
     * onDestroy would report while finishing.
     */
    private boolean finished;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityChecker.checkActivityValid(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        loginUrl = getIntent().getStringExtra("login_url");
        backupUrl = getIntent().getStringExtra("backup_url");
        if (TextUtils.isEmpty(loginUrl)) {
            loginUrl = backupUrl;
        }
        // Both extras empty: the login fails with code 25 before any WebView exists, which is why
        // onDestroy checks webView for null.
        if (TextUtils.isEmpty(loginUrl)) {
            finishLogin(false, 25, null);
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginClient());
        setContentView(webView);
        load(loginUrl);
    }

    private void load(String url) {
        loginUrl = url;
        // Reset on every load, so after the switch to the backup URL, the backup's own
        // redirect_uri is the one matched.
        redirectUri = Uri.parse(url).getQueryParameter("redirect_uri");
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            finishLogin(false, 18, null);
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private boolean catchRedirect(String url) {
        if (TextUtils.isEmpty(redirectUri) || url == null || !url.startsWith(redirectUri)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        JSONObject result = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                result.put(name, uri.getQueryParameter(name));
            }
            // The URLs are added after the query parameters, so a parameter named login_url or
            // login_url_backup is overwritten.
            result.put("login_url", loginUrl).put("login_url_backup", backupUrl);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        Logger.debug("login redirect: " + result);
        // A redirect without both state and uid still ends the login, as a failure with code 19.
        if (TextUtils.isEmpty(result.optString("state")) || TextUtils.isEmpty(result.optString("uid"))) {
            finishLogin(false, 19, null);
        } else {
            finishLogin(true, 16, result);
        }
        return true;
    }

    private void finishLogin(boolean success, int code, JSONObject result) {
        if (finished) {
            return;
        }
        finished = true;
        AccountLoginManager.onLoginResult(success, code,
                success ? SdkCore.getInstance().getUserInfo().update(result) : null, this);
        finish();
    }

    private class LoginClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return catchRedirect(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (catchRedirect(url)) {
                view.stopLoading();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug("login page error " + errorCode + ": " + failingUrl);
            // Switches only when the failing URL is the page being loaded and the backup differs
            // from it. After one switch loginUrl equals backupUrl, so the switch cannot repeat.
            if (!TextUtils.isEmpty(backupUrl) && !backupUrl.equals(loginUrl) && loginUrl.equals(failingUrl)) {
                load(backupUrl);
            }
        }
    }
}
