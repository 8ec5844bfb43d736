package cn.m4399.example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.operate.ui.activity.LoginActivity;

/**
 * The player's part on the SDK's web login page. Under Robolectric a WebView loads nothing, so this
 * does what the browser and the player would: it fetches the page the LoginActivity loaded, submits
 * its form (username, password) over HTTP, and follows the redirects, handing each one to the page's
 * WebViewClient as the browser would, until the client takes one (the final redirect).
 */
public final class WebLogin {

    /** Opens the started LoginActivity, signs in on its page; answers the activity's controller. */
    public static ActivityController<LoginActivity> play(Intent started, String username, String password) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, started).setup();
        WebView webView = webView(controller.get());
        ShadowWebView page = Shadows.shadowOf(webView);
        String pageUrl = page.getLastLoadedUrl();
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(get(pageUrl));
        if (!form.find()) throw new IllegalStateException("no login form at " + pageUrl);
        String url = new URL(new URL(pageUrl), form.group(1).replace("&amp;", "&")).toString();
        String body = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        for (Response r = fetch(url, body); r.location != null; r = fetch(url, null)) {
            url = new URL(new URL(url), r.location).toString();
            if (page.getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
                Host.idleUntil(() -> controller.get().isFinishing(), 10000);
                break;
            }
        }
        return controller;
    }

    /** The WebView an activity shows. */
    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /** The page at the URL, as the browser gets it. */
    public static String get(String url) throws Exception {
        return fetch(url, null).body;
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static final class Response {
        String location;
        String body;
    }

    private static Response fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        Response r = new Response();
        r.location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        r.body = buf.toString("UTF-8");
        return r;
    }

    private WebLogin() {
    }
}
