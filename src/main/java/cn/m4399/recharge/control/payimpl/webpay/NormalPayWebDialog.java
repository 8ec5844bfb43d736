/*
 * Loads a pay URL in a WebView inside a translucent, full-screen dialog fragment and turns page
 * events into WebPayListener calls. The WebView stays hidden while a progress dialog shows, until
 * a page finishes. A page start on a URL containing pay_info_display.php reports 4000, one
 * containing ac=display hands the URL to the listener, and a load error reports 7001; each of
 * these closes the page. The finished flag is shared by the cancel, back-key and close paths.
 * setListener must be called before showing, since listener is used without a null check.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.WebPayListener;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

// 弹出一个具有loading状态的webview
public class NormalPayWebDialog extends DialogFragment {
    /**
     * setupWebView finds the WebView in this layout, so it must be inflated first.
     */
    private View rootView;

    // 监听事件
    private WebPayListener listener;
    /**
     * Created only when an activity is attached, and set to null by closePage, so every use checks
     * for null.
     */
    private FtnnProgressDialog progressDialog;

    /**
     * Set when the page closes or the user confirms leaving; after that, cancel sends no onLeave
     * and any new page start just closes the dialog.
     */
    private boolean finished = false;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Skipped once finished, so a cancel after a result or a confirmed leave does not report
        // leaving again.
        if (!finished) {
            listener.onLeave();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets no title bar and a translucent full-screen theme for the dialog window.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ActivityChecker.checkActivityValid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtils.getLayoutId("m4399_rec_page_pay_web"), container, false);

        if (getActivity() != null) {
            progressDialog =
                    new FtnnProgressDialog(getActivity(), ResourceUtils.getString("m4399_rec_on_opening_web"));
        }
        // Loading starts here, so the progress dialog created above already exists for the first
        // onPageStarted.
        setupWebView();

        // Reacts only on key up with no repeat, so one press asks once; returning true consumes
        // the key, so back does not cancel the dialog directly. The prompt cannot be cancelled, so
        // the user must pick a button.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0
                        && !finished) {
                    new BaseDialog.Builder(
                            getActivity())
                            .setTitle(ResourceUtils.getString("m4399_rec_pay_web_promot"))
                            .setCancelable(false)
                            .setMessage(
                                    ResourceUtils
                                            .getString("m4399_rec_pay_web_message"))
                            .setNegativeButton(ResourceUtils.getString("m4399_rec_pay_web_cancel"),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Staying only closes the prompt; the page keeps
                                            // loading.
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(ResourceUtils.getString("m4399_rec_pay_web_ok"),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface di,
                                                int which) {
                                            di.dismiss();
                                            // This dialog is the pay dialog passed to onKey, not
                                            // the prompt dismissed on the line above.
                                            dialog.cancel();
                                            listener.onLeave();
                                            finished = true;
                                        }
                                    }).create().show();

                    return true;
                }
                return false;
            }

        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The progress dialog is dismissed, not hidden, so its window does not outlive the
        // fragment's view.
        super.onDestroyView();
        // 关闭进度框
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Values go into the fragment arguments so they survive re-creation; url is loaded by
     * setupWebView, and id names the error report event.
     */
    public static NormalPayWebDialog newInstance(boolean isFullScreen,
                                                 String urlString, int payType) {

        Bundle args = new Bundle();

        args.putBoolean("card_type", isFullScreen);
        args.putString("url", urlString);
        args.putInt("id", payType);
        NormalPayWebDialog fragment = new NormalPayWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(WebPayListener l) {
        listener = l;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        WebView webView =
                (WebView) rootView.findViewById(ResourceUtils.getId("pay_webview"));
        // JavaScript, DOM storage and the app cache let payment pages run scripts and keep state
        // between loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        // If we use http and 5.0 or above system, we must make
        // WebSettings.MIXED_CONTENT_ALWAYS_ALLOW as android web will refuse to
        // load http contents in https url.
        if (Build.VERSION.SDK_INT > 20) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PayWebViewClient());
        // Kept hidden until onPageFinished shows it, so a half-loaded page never appears behind
        // the progress dialog.
        webView.setVisibility(View.INVISIBLE);

        webView.loadUrl(getArguments().getString("url"));
    }

    /**
     * false lets the WebView load every URL itself; a subclass can override this to keep chosen
     * URLs out of the WebView.
     */
    protected boolean openOutside(String url) {
        return false;
    }

    private boolean containsUrl(String url, String substr) {
        return StringUtils.contains(url, substr);
    }

    private class PayWebViewClient extends WebViewClient {

        /**
         * Stops loading, drops the progress dialog, dismisses the fragment and sets finished. Any
         * later callback therefore sees finished, and a later page start only closes again.
         */
        private void closePage(WebView view) {
            view.stopLoading();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            dismiss();

            finished = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            // 隐藏progressDialog
            if (progressDialog != null) {
                // Hidden rather than dismissed, so the same progress dialog can show again at the
                // next page start.
                progressDialog.hide();
            }
            view.requestFocus();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openOutside(url);
        }

        // 在开始加载网页时会回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info("onPageStarted: " + url);

            // Checked in order: finished first, then pay_info_display.php, then ac=display. A URL
            // holding both markers takes the 4000 branch.
            if (finished) {
                closePage(view);
            } else if (containsUrl(url, "pay_info_display.php")) {
                // 支付结果页，统一返回4000
                listener.onResult(4000,
                        PayResult.resolveMessage(4000));
                closePage(view);
            } else if (containsUrl(url, "ac=display")) {
                // 交给外部去解析支付结果
                listener.onCaptureAcDisplayUrl(url);
                closePage(view);
            } else if (progressDialog != null) {
                // Any other page shows the progress dialog until onPageFinished hides it.
                progressDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Logs the failing URL plus the status and description, encoded by
            // RequestParams.toString, under pay.third.<id>.load_url; for example, id 5 gives
            // pay.third.5.load_url.
            JSONObject json = new JSONObject();
            try {
                json.put("url", failingUrl);
                RequestParams params = new RequestParams();
                if (description != null) {
                    params.put("errorResponse", description);
                }
                params.put("statusCode", errorCode);
                json.put("response", params.toString());

                EventLogger.report(String.format("pay.third.%s.load_url", ""
                        + getArguments().getInt("id")), json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the logging attempt, so the listener gets 7001 even when building the
            // JSON throws.
            listener.onResult(7001,
                    ResourceUtils.getString("m4399_rec_result_error_load_wap"));
            closePage(view);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Logs the page URL and the SslError text under the same event name. Loading then
            // waits on the handler until one of the two buttons calls proceed or cancel.
            JSONObject json = new JSONObject();
            try {
                json.put("url", view.getUrl());
                RequestParams params = new RequestParams();
                if (error != null) {
                    params.put("errorResponse", error.toString());
                }
                json.put("response", params.toString());

                EventLogger.report(String.format("pay.third.%s.load_url", ""
                        + getArguments().getInt("id")), json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceUtils.getString("m4399_ope_ssl_error"))
                    .setMessage(ResourceUtils.getString("m4399_ope_ssl_error_code"))
                    .setPositiveButton(ResourceUtils.getString("m4399_ope_continue"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Ignore ssl error.
                            handler.proceed();
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handler.cancel();
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();
        }

    }
}
