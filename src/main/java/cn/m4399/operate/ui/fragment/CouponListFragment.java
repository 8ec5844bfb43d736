/*
 * Shows the coupon list web page named by the URL_ARG argument and links it to the SDK's delayed
 * coupon manager. setupWebView sends custom user-agent fields and adds the "nativeCoupons" bridge.
 * Through that bridge the page reports coupons to queue and gets the current counts back. onResume
 * pushes those counts into the page, and the refresh icon spins until the page calls
 * onReFreshSuccess. The nav bar's left button and the host activity's back handler both step back
 * through the web history before leaving.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.BackHandler;
import cn.m4399.operate.DownloadHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.coupon.DelayCouponManager;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.recharge.model.Coupon;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends AbsErrorLayoutFragment {
    public static String URL_ARG = "coupon_list_url";
    private String url;

    private CommonNavView navView;
    private WebView webView;
    private SmoothProgressBar progressBar;
    private Animation refreshAnimation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before inflation; a missing or empty URL later shows the no-content panel.
        url = getArguments().getString(URL_ARG);
        rootView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_fragment_webview"), container, false);
        initViews();
        setupNavView();
        setupWebView();
        registerBackHandler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (navView != null) {
            navView.getRightImg().clearAnimation();
        }
    }

    @Override
    public void onResume() {
        DelayCouponManager couponManager = SdkCore.getInstance().getCouponManager();
        // Counts are sent with the user prefix stripped. Example: if the prefix is "u1" and the
        // counts print as {"u1-a":2}, the page receives {"a":2}.
        String javascript = "javascript:window.couponRenderStatus(" + couponManager.getCounts().toString().replaceAll(couponManager.userPrefix() + "-", "") + ");";
        webView.loadUrl(javascript);
        super.onResume();
    }

    private void initViews() {
        navView = (CommonNavView) rootView.findViewById(ResourceUtils.getId("webview_nav"));
        progressBar = (SmoothProgressBar) rootView.findViewById(ResourceUtils.getId("smooth_progressbar"));
        webView = (WebView) rootView.findViewById(ResourceUtils.getId("webview_browser"));
        refreshAnimation = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnim("m4399_rec_loading_anim"));
    }

    private void setupNavView() {
        navView.setRightImg(ResourceUtils.getDrawable("m4399_ope_ic_coupon_list_refresh"));
        navView.setLeftText(ResourceUtils.getString("m4399_ope_usercenter_coupon_center"));
        navView.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                goBackOrExit();
            }

            @Override
            public void onClickRight() {
                // The spin stops only when the page calls onReFreshSuccess or the fragment is
                // destroyed.
                navView.getRightImg().startAnimation(refreshAnimation);
                webView.loadUrl("javascript:window.couponRenderRefresh();");
            }
        });
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        SdkCore sdkCore = SdkCore.getInstance();
        // Appends login state, game key and screen orientation, so the page can read them from the
        // user agent.
        userAgent += " State/" + sdkCore.getUserInfo().getState() + " GameKey/" +
                sdkCore.getGameConfig().getGameKey() + " Orientation/" + OperateCenter.getInstance().getConfig().getOrientation();

        settings.setUserAgentString(userAgent);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NativeCoupons(), "nativeCoupons");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                DownloadHelper.download(SdkCore.getInstance().getContext(), url);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorLayout(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads the original URL, not about:blank, and hides the panel.
                        webView.loadUrl(url);
                        hideErrorLayout();
                    }
                });
                // The failed page is replaced with a blank one, so only the error panel remains
                // visible.
                view.loadUrl("about:blank");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100.
                progressBar.setVisibility(newProgress > 99 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page whose title equals the configured error title is treated as a failed load
                // and shows a toast.
                if (ResourceUtils.getString("m4399_ope_web_error_title").equals(title)) {
                    ToastUtils.show(SdkCore.getInstance().getContext(), ResourceUtils.getString("m4399_ope_error_known"));
                }
            }
        });

        webView.loadUrl(url);

        // The URL is loaded first; an empty one then shows the no-content panel, whose click does
        // nothing.
        if (TextUtils.isEmpty(url)) {
            showErrorLayout(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().onBackPressed();
        }
    }

    private void registerBackHandler() {
        // The handler is only registered while the activity is valid, and the host is cast to
        // CommonActivity.
        if (ActivityUtils.isValid(getActivity())) {
            ((CommonActivity) getActivity()).setBackHandler(new BackHandler() {
                @Override
                public void back() {
                    goBackOrExit();
                }
            });
        }
    }

    public class NativeCoupons {
        // Queues coupons reported by the page that are not saved yet and returns the current counts.
        @JavascriptInterface
        public String sync(String couponCounts) {
            DelayCouponManager couponManager = SdkCore.getInstance().getCouponManager();

            try {
                // Example: the page sends {"a":2,"b":1} while "a" is already saved, so only
                // Coupon("b",1) is queued. The countdown is started once for each new key.
                JSONObject jsonCounts = new JSONObject(couponCounts);
                Iterator<String> keys = jsonCounts.keys();
                ArrayList<String> keysSaved = couponManager.loadSavedKeys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!keysSaved.contains(key)) {
                        couponManager.getDelayCoupons().add(new Coupon(key, jsonCounts.getInt(key)));
                        couponManager.startCountdown();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON queues nothing, but current counts are still returned.
                e.printStackTrace();
            }

            return couponManager.getCounts().toString().replaceAll(couponManager.userPrefix() + "-", "");
        }

        // Called on the page's bridge thread: the view is touched on the UI thread.
        @JavascriptInterface
        public void onReFreshSuccess() {
            navView.post(new Runnable() {
                @Override
                public void run() {
                    navView.getRightImg().clearAnimation();
                }
            });
        }
    }
}
