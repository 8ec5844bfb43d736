/*
 * Loads the activation-code web page for the current game and user. It swaps in a NetworkFragment
 * error screen when the device is offline, when the page has not fully loaded within 15 seconds,
 * or when a proxy connection fails. The web fragment is always built first so the error screen can
 * be given it as its content fragment. Each page start arms a one-shot Timer whose check moves to
 * the WebView's thread and then to a main-looper Handler, which clears the timer and shows the
 * timeout error. The page returns its result through onRequestFinished, which ends the activity
 * with a "qrCode" extra.
 */
package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.fragment.WebClientListener;

import java.util.Timer;
import java.util.TimerTask;

public class GetActivationCodeActivity extends FragmentActivity {
    /**
     * The Handler message code that signals a page-load timeout.
     */
    private final int TIMEOUT_ERROR = 1000;
    private CustomWebFragment customWebFragment;
    private String mUrl = "";

    private Timer mTimer;
    private TimerTask mTask;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEOUT_ERROR:
                    // The timer and pending messages are cleared before switching screens, so no
                    // further timeout message is handled for this load.
                    cancelTimeout();
                    goNetWorkErrorFragment(2);
                    break;
            }
        }
    };

    /**
     * Error types used in this class: 1 for no network, 2 for timeout, 3 for proxy connection
     * failure. The NetworkFragment replaces whatever fills "framelayout" and receives the web
     * fragment and that container id.
     */
    private void goNetWorkErrorFragment(int error) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        NetworkFragment networkFragment = new NetworkFragment();
        networkFragment.setContentFragment(customWebFragment);
        Bundle bundle = new Bundle();
        bundle.putInt("error_type", error);
        bundle.putString("nav_title", ResourceUtils.getString("m4399_ope_activation_get"));
        bundle.putInt("container_id", ResourceUtils.getId("framelayout"));
        networkFragment.setArguments(bundle);
        fragmentTransaction.replace(ResourceUtils.getId("framelayout"), networkFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void goWebViewFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(ResourceUtils.getId("framelayout"), customWebFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initWebView() {
        initWebViewFragment();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            goNetWorkErrorFragment(1);
        } else {
            goWebViewFragment();
        }
    }

    private void initWebViewFragment() {
        customWebFragment = new CustomWebFragment();
        customWebFragment.setTitle(ResourceUtils.getString("m4399_ope_activation_get"));
        customWebFragment.setContainerId(ResourceUtils.getId("framelayout"));
        SdkCore sdkCore = SdkCore.getInstance();
        // Example: game key "g1" and state "s9" give GET_ACTIVATION_CODE_URL +
        // "?gamekey=g1&state=s9"; the values are appended as they are.
        mUrl = ApiEndpoints.GET_ACTIVATION_CODE_URL + "?gamekey=" + sdkCore.getGameInfo().getGameKey() + "&state=" + sdkCore.getUserInfo().getState();
        // The activity itself is the bridge object; on the page side, only methods marked
        // @JavascriptInterface, here onRequestFinished, can be called.
        customWebFragment.addJavascriptInterface(this, "native_activation_code_callback");
        // customWebClient is a field initializer, so it is already assigned by the time onCreate
        // reaches this call.
        customWebFragment.setWebClientListener(customWebClient);
        customWebFragment.setUrl(mUrl);
    }

    private WebClientListener customWebClient = new WebClientListener() {
        @Override
        public void onPageStarted(CustomWebFragment fragment, final WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(fragment, view, url, bitmap);
            // The network is checked again at every page start, so navigation inside the page can
            // also land on the offline screen.
            if (!NetworkUtils.isNetworkAvailable(GetActivationCodeActivity.this.getBaseContext())) {
                goNetWorkErrorFragment(1);
            } else {
                cancelTimeout();
                mTimer = new Timer();
                mTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer's background thread; posting to the view
                        // moves the progress check onto the view's thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress below 100 after 15000 ms counts as a timeout, while a
                                // fully loaded page just tears the timer down.
                                if (view.getProgress() < 100) {
                                    Message message = new Message();
                                    message.what = TIMEOUT_ERROR;
                                    mHandler.sendMessage(message);
                                } else {
                                    cancelTimeout();
                                }
                            }
                        });
                    }
                };
                mTimer.schedule(mTask, 15000);
            }

        }


        @Override
        public void onPageFinished(CustomWebFragment fragment, WebView view, String url) {
            super.onPageFinished(fragment, view, url);
        }

        @Override
        public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(fragment, view, errorCode, description, failingUrl);
            // Only this exact description brings up the proxy error screen (type 3); any other
            // load error leaves the page as it is.
            if (description.equals("net::ERR_PROXY_CONNECTION_FAILED")) {
                goNetWorkErrorFragment(3);
            }
        }

        @Override
        public void onClose(CustomWebFragment fragment) {
            finish();
        }
    };

    private void cancelTimeout() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // Passing null removes every pending message and callback on mHandler, including a
        // TIMEOUT_ERROR already queued.
        mHandler.removeCallbacksAndMessages(null);
    }

    @JavascriptInterface
    public void onRequestFinished(String parameter) {
        Intent intent = new Intent();
        intent.putExtra("qrCode", parameter);
        // The page-supplied string is returned unchanged under "qrCode".
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityChecker.checkActivityValid(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());

        setContentView(ResourceUtils.getLayout("m4399_ope_activity_get_activation_code"));
        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is forwarded to the fragment's goBack. super.onKeyDown is never called, and false
        // is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customWebFragment != null) {
                customWebFragment.goBack();
            }
        }
        return false;
    }
}
