/*
 * Shows a web page inside a dialog with the m4399DialogStyle theme, a title bar and a close
 * button. The layout is inflated and the page loaded inside show() rather than in the constructor,
 * so every call to show() rebuilds the view and reloads the URL.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * 在对话框中展示一个网页
 */
public class WapDialog extends Dialog {
    private final String url;
    private final String title;

    public WapDialog(Context context, String url) {
        // Without a title, the title bar text is empty.
        this(context, url, null);
    }

    public WapDialog(Context context, String url, String title) {
        super(context, ResourceUtils.getStyle("m4399DialogStyle"));
        this.url = url;
        this.title = title;
    }

    @Override
    public void show() {
        // Setting the content here means each show() replaces the previous WebView and starts the
        // page again from the URL.
        setContentView(ResourceUtils.getLayout("m4399_ope_wap_dialog"));
        TextView titleView = (TextView) findViewById(ResourceUtils.getId("wap_title"));
        titleView.setText(title == null ? "" : title);
        findViewById(ResourceUtils.getId("wap_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebView webView = (WebView) findViewById(ResourceUtils.getId("wap_web"));
        // JavaScript is turned on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient makes links open inside this WebView instead of in an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // The superclass show() is called last, so the dialog appears only after its views and the
        // page load are set up.
        super.show();
    }
}
