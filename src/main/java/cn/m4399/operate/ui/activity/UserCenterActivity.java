/*
 * Hosts the user center screens in one container and carries out an account switch. onCreate reads
 * FRG_TYPE, builds an index page or a web page through createFragment, and commits it into the
 * "framelayout" container. Returning from the account screen with request code 6666 sends the
 * refresh token to the server in requestUserSwitch. SwitchUserResponseHandler then calls back into
 * applySwitchedUser, which updates the shared UserInfo and notifies the game or relaunches it. The
 * first fragment in the manager is treated as the progress listener and refresh target for that
 * switch.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.m4399.common.permission.AuthActivity;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.Callback;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.operate.ui.fragment.WebClientListener;
import cn.m4399.recharge.model.Order;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class UserCenterActivity extends FragmentActivity {
    // Mark if the screenshot popup should be launched.
    public static boolean screenshotPending = false;

    private String messageUrl;
    /**
     * Chosen page: 0 or any unknown value shows the index, 2 a message URL, 3 the coupon help
     * page; also read in onDestroy.
     */
    private int fragmentType = 0;
    private RefreshListener refreshListener;

    public UserCenterActivity() {
        fragmentType = 0;

        // A no-op default, so a result with request code 1001 is safe before any fragment
        // registers its own listener.
        refreshListener = new RefreshListener() {

            @Override
            public void onResultReceived() {
            }
        };
    }

    /**
     * Implemented by a fragment that redraws itself after the account changed.
     */
    public interface Refreshable {
        void onSwitched();
    }

    /**
     * Implemented by a fragment that shows the progress of the switch request.
     */
    public interface SwitchUserStateListener {
        void onRequestStart(int maxTimes);

        void onRequestSuccess();

        void onRequestFailed();
    }

    /**
     * Returns null when no page can be shown: case 2 without a MSG_URL extra, or cases 2 and 3
     * while a web page is already open. onCreate then finishes the activity.
     */
    private Fragment createFragment() {
        switch (fragmentType) {
            case 0:
            default:
                return new IndexFragment();
            case 2:
                messageUrl = this.getIntent().getStringExtra("MSG_URL");
                return messageUrl == null ? null : openWebFragment(messageUrl,
                        ResourceUtils.getString("m4399_ope_usercenter_information_center"));

            case 3: // 优惠券接收
                return openWebFragment(Order.getInstance().getCouponHelper().getCouponUrl(),
                        ResourceUtils.getString("m4399_ope_coupon_how_to_get"));
        }
    }

    /**
     * With one fragment left the whole activity closes; otherwise only the top back-stack entry is
     * removed.
     */
    private void closeCurrentPage() {
        FragmentManager manager = getSupportFragmentManager();

        if (manager.getFragments().size() == 1) {
            this.finish();
        } else {
            manager.popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8888:
                if (data != null) {
                    // The returned content Uri is handed to the shared ShareDialog for its
                    // preview.
                    Uri address = data.getData();
                    ShareDialog.instance.loadPreview(address);
                }
                break;

            case 1001:
                refreshListener.onResultReceived();
                break;

            case 6666:
                if (resultCode == Activity.RESULT_CANCELED) {
                    onSwitchCancelled();
                } else if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String refreshToken = data.getStringExtra("refresh_token");
                        String accountType = data.getStringExtra("account_type");
                        // Stays empty when the result has no uid extra, and that empty value is
                        // sent on to requestUserSwitch.
                        String uid = "";
                        if (data.hasExtra("uid")) {
                            // getStringExtra gives null, not an exception, for a uid sent as a long.
                            uid = data.getStringExtra("uid");
                            if (uid == null) {
                                // Example: a uid put as the long 12345 comes back as the string
                                // "12345"; a missing long would give "0".
                                uid = String.valueOf(data.getLongExtra("uid", 0));
                            }
                        }

                        Logger.debug("After account changed: [" + refreshToken + ", " + accountType + ", " + uid + "]");

                        requestUserSwitch(refreshToken, uid, accountType);
                    } else {
                        onSwitchCancelled();
                    }
                } else {
                    onSwitchCancelled();
                }
                break;

            default:
                break;
        }
    }

    private void onSwitchCancelled() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the checker returns true, setup stops here and no fragment is added.
        if (ActivityChecker.checkActivityValid(this)) {
            return;
        }

        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());

        fragmentType = this.getIntent().getIntExtra("FRG_TYPE", 0);

        // Without resources the layout and container id cannot be looked up, so the activity
        // closes.
        if (ResourceUtils.isUnavailable()) {
            this.finish();
            return;
        }

        Fragment fragment = createFragment();
        if (fragment == null) {
            this.finish();
            return;
        }
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction tran = manager.beginTransaction().replace(ResourceUtils.getId("framelayout"),
                fragment);
        // The transaction runs later on the main thread, by which time setContentView below has
        // created the container.
        tran.commitAllowingStateLoss();

        setContentView(ResourceUtils.getLayout("m4399_ope_activity_usercenter"));
    }

    @Override
    protected void onDestroy() {
        // Type 2 is the message page, so the floating ball is told the info center has closed.
        if (fragmentType == 2) {
            SdkCore.getInstance().getFloatingBall().onInfoCenterClosed();
        }

        if (screenshotPending) {
            // Launch the screenshot popup
            Intent intent = new Intent(this, AuthActivity.class);
            intent.putExtra("screenshot_request", true);
            startActivity(intent);

            // Cleared after launching, so the screenshot popup starts once per request.
            screenshotPending = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each visible IndexFragment found triggers one key notification to the floating ball; the
        // key is always passed on to the base class.
        for (Fragment each : this.getSupportFragmentManager().getFragments()) {
            if (each instanceof IndexFragment && each.isVisible()) {
                SdkCore.getInstance().getFloatingBall().onKeyPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public interface RefreshListener {
        void onResultReceived();
    }

    public CustomWebFragment openWebFragment(String url, String title) {
        // Only one web page may be open; null tells createFragment callers that nothing was
        // created.
        if (CustomWebFragment.isOpened()) {
            return null;
        }

        CustomWebFragment fragment = new CustomWebFragment();
        fragment.setTitle(title);
        fragment.setUrl(url);
        fragment.setContainerId(ResourceUtils.getId("framelayout"));
        // prepare is called after title, URL and container id are set.
        fragment.prepare();
        fragment.setWebClientListener(new WebClientListener() {
            @Override
            public void onClose(CustomWebFragment web) {
                super.onClose(web);
                // Closing the web page pops it, or finishes the activity if it is the only
                // fragment.
                closeCurrentPage();
            }
        });

        ComplaintsJSHandler js = new ComplaintsJSHandler();
        fragment.addJavascriptInterface(js, "CommitComplaintsSuccess");
        js.setListener(new Callback() {

            @Override
            public void onDone() {
                // The page reports a submitted complaint through this bridge, and that ends the
                // whole activity.
                finish();
            }
        });

        return fragment;
    }

    private void requestUserSwitch(final String refreshToken, final String uid, final String accountType) {
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.add("refresh_token", refreshToken);
        params.add("device", SdkCore.getInstance().getDevice(uid));
        // suid is sent only when the game config enables it.
        if (SdkCore.getInstance().getGameConfig().isSuidEnabled()) {
            params.put("suid", SdkCore.getInstance().getUserInfo().getSuid());
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only the first fragment is checked for both roles; either reference is null when it does
        // not implement that interface.
        final SwitchUserStateListener stateListener = fragments.get(0) instanceof SwitchUserStateListener ?
                (SwitchUserStateListener) fragments.get(0) : null;
        final Refreshable refreshable = fragments.get(0) instanceof Refreshable ?
                (Refreshable) fragments.get(0) : null;

        client.post(ApiEndpoints.SWITCH_USER_URL, params,
                new SwitchUserResponseHandler(this, stateListener, uid, accountType, refreshable));

    }

    /**
     * With non-null data and a different uid, the coupon countdown is cancelled before UserInfo
     * changes, the floating ball moves to the new uid, and delayed coupons are then requested for
     * the new user. With the same uid only UserInfo is updated. uid must be non-null, because
     * equals is called on it.
     */
    final void applySwitchedUser(JSONObject jsonData, String uid, String accountType, 
            Refreshable refreshable, SwitchUserStateListener stateListener) {
        UserInfo userInfo = SdkCore.getInstance().getUserInfo();
        if (jsonData != null) {
            // if the uid is the same, then do not clear the coupons from the server
            if (!uid.equals(userInfo.getUid())) {
                SdkCore.getInstance().getCouponManager().cancelTick();
                SdkCore.getInstance().getFloatingBall().switchUser(uid); // switch to the new uid
                userInfo.update(jsonData, accountType);
                SdkCore.getInstance().getCouponManager().requestDelay(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        Logger.info("UserCenterActivity request delay coupon finished");
                    }
                });
            } else {
                userInfo.update(jsonData, accountType);
            }
        }

        OperateCenter.OnInitGloabListener listener = OperateCenter.getInstance().getOnInitGloabListener();
        // With a global listener and a valid user, the game is told the switch finished. The
        // refresh target is preferred, and the state listener is only reached when no refresh
        // target exists.
        if (listener != null && userInfo != null && userInfo.toUser() != null) {
            SdkCore.getInstance().getAntiController().onAccountSwitched();

            listener.onSwitchUserAccountFinished(true, userInfo.toUser());
            if (refreshable != null) {
                refreshable.onSwitched();
            } else if (stateListener != null) {
                stateListener.onRequestFailed();
            }
        } else {
            // start main of app
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
