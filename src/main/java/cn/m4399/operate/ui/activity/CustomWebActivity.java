/*
 * Shows a web page in a CustomWebFragment placed in a container view created in code, with the URL
 * and title taken from the intent extras "custom.web.url" and "custom.web.title". The fragment is
 * fully configured with its title, JavaScript bridge, target URL and client listener, and
 * prepared, before the add transaction that ends onCreate. Page load errors and SSL errors are
 * reported through EventLogger, but only when the caller supplied a title. The activity closes
 * when the "CommitComplaintsSuccess" bridge signals completion or when the fragment reports
 * onClose.
 */
package cn.m4399.operate.ui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.accountcenter.Callback;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebClientListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：用作加载各种URL跳转的WebViewFragment
 * <p/>
 * usage:  Activity a
 * Intent intent = new Intent(a,CustomWebActivity.class)
 * intent.putExtra("custom.web.url”,url);
 * intent.putExtra("custom.web.title”,Title);
 * a.startActivity(intent);
 */
public class CustomWebActivity extends FragmentActivity {
    CustomWebFragment webFragment = null;
    /**
     * Fixed view id given both to the container and to the fragment, so the fragment transaction
     * and the fragment agree on where it lives.
     */
    private int frameId = 1134100481;
    private String title = null;
    private String url = null;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The title is read before super.onCreate. It stays null when the extra is absent, and
        // that later turns off error reporting.
        title = getIntent().getStringExtra("custom.web.title");
        super.onCreate(savedInstanceState);
        if (ActivityChecker.checkActivityValid(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());

        //创建一个容器，等待插入一个WebViewFragment
        LinearLayout container = new LinearLayout(this);
        container.setId(frameId);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(container);

        webFragment = new CustomWebFragment();
        webFragment.setContainerId(frameId);

        // Only the fragment gets the fallback title. The title field stays null, so the reporting
        // branches below still skip.
        if (title != null) {
            webFragment.setTitle(title);
        } else {
            webFragment.setTitle(ResourceUtils.getString("m4399_ope_game_store"));
        }

        // 用于监听是否要关闭投诉页面
        final ComplaintsJSHandler commitComplaintsSuccessJSHandler = new ComplaintsJSHandler();
        webFragment.addJavascriptInterface(commitComplaintsSuccessJSHandler, "CommitComplaintsSuccess");
        commitComplaintsSuccessJSHandler.setListener(new Callback() {
            @Override
            public void onDone() {
                finish();
            }
        });
        url = getIntent().getStringExtra("custom.web.url");
        Logger.log("title: %s, url: %s", title, url);
        webFragment.setUrl(url);

        webFragment.setWebClientListener(new WebClientListener() {
            // 检测到的所有加载错误都在这里
            @Override
            public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(fragment, view, errorCode, description, failingUrl);

                // Each report is a JSON object with "url" set to the failing URL and "response"
                // set to the string form of params. Those params hold errorResponse (only when the
                // description is non-null), statusCode and the tab title. A JSONException is only
                // printed, so a failed report never interrupts the page.
                if (title != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", failingUrl);
                        RequestParams requestParams = new RequestParams();
                        if (description != null) {
                            requestParams.put("errorResponse", description);
                        }
                        requestParams.put("statusCode", errorCode);
                        requestParams.put("tab", title);
                        jsonObject.put("response", requestParams.toString());
                        EventLogger.report("operate.web.load_url", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 检测到SSL证书加载错误都在这里
            @Override
            public void onReceivedSslError(CustomWebFragment fragment, WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(fragment, view, handler, error);

                if (title != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // SSL reports use the view's current URL and carry no statusCode;
                        // errorResponse is the SslError's string form when an error object is
                        // present.
                        jsonObject.put("url", view.getUrl());
                        RequestParams requestParams = new RequestParams();
                        if (error != null) {
                            requestParams.put("errorResponse", error.toString());
                        }
                        requestParams.put("tab", title);
                        jsonObject.put("response", requestParams.toString());
                        EventLogger.report("operate.web.load_url", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClose(final CustomWebFragment fragment) {
                super.onClose(fragment);
                finish();
            }
        });
        webFragment.prepare();
        // add rather than replace, since the freshly created container is empty.
        getSupportFragmentManager().beginTransaction().add(frameId, webFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is forwarded to the fragment's goBack. super.onKeyDown is never called, and false
        // is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webFragment != null) {
                webFragment.goBack();
            }
        }
        return false;
    }
}
