/*
 * Runs the SDK login flow. login() blocks re-entry with loggingIn and fails at once when there is
 * no network. It then refreshes the product config in the background and asks ServerValidator to
 * check the current session. LoginValidateCallback turns the validation result into a call on the
 * static loginListener. When the server returns an "authorize.do" URL, the callback first tries
 * the one-key password-free login if its switch is on. Otherwise it falls back to openWebLogin,
 * which sends a HEAD request to the main URL and opens LoginActivity on that URL or on the backup.
 * A successful one-key login stores the new uid and token and runs validation again with the same
 * callback.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.Logger;
import android.content.DialogInterface;
import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.ui.widget.AccountSelectDialog;
import java.util.List;
import cn.m4399.operate.control.onekey.api.LoginNonPassword;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.widget.DialogGreeting;
import cn.m4399.operate.AccountStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginManager {

    /**
     * Static, so it is shared by all instances and by the static onLoginResult; login() replaces
     * it with any non-null callback, and it then keeps the latest caller's listener for all later
     * results.
     */
    static OperateCenter.OnLoginFinishedListener loginListener = new OperateCenter.OnLoginFinishedListener() {
        @Override
        public void onLoginFinished(boolean isSuccess, int resultCode, User userInfo) {
            System.out.print(111);
        };
    };

    /**
     * Loads the remote config that login() applies to the product info.
     */
    private ConfigLoader configLoader;
    private ServerValidator validator;
    /**
     * Set when login() starts. Both LoginValidateCallback methods clear it, including the
     * authorize.do branch, which clears it while the one-key or web login is still starting.
     */
    boolean loggingIn;

    public AccountLoginManager(Context context) {
        this.configLoader = new ConfigLoader(context);
        this.validator = new ServerValidator();
    }

    /**
     * Finishes a login done elsewhere. On success it records the username, marks the account
     * center as logged in, tells the user center, and reports code 16. Unless silent mode stops it
     * there, it then handles in order: a pending captcha, or else the greeting followed by the
     * activation and VIP steps. On failure the given resultCode is passed on with an empty User.
     */
    public static void onLoginResult(boolean success, int resultCode, final UserInfo accountInfo,
            final Context context) {

        if (success) {
            AccountStore.getInstance().addAccount(accountInfo.getUsername());
            AccountCenterState.setLoggedIn(true);

            SdkCore.getInstance()
                    .getUserCenter()
                    .onLogin();

            // Success is reported before any UI step, so the caller hears of it even when silent
            // mode or the captcha branch returns early below.
            loginListener.onLoginFinished(success, 16, accountInfo.clone());
            if (ActivityChecker.isSilentMode()) {
                return;
            }
            // A non-negative captcha type opens the captcha page and skips the greeting and
            // activation steps. Resetting the type to -1 stops the same account object from
            // opening the page again on a later result.
            if (accountInfo.getCaptchaType() >= 0) {
                ActivityLauncher.openCaptchaPage(context, accountInfo.getCaptchaType(), accountInfo.getCaptchaInfo());
                accountInfo.setCaptchaType(-1);
                return;
            }
            
            // Show greeting message.
            showGreeting(accountInfo.getGreeting());
            
            // An account that is not activated goes to the account center. An activated one with
            // VIP state 2 sets the VIP flag and runs the VIP handler; any other VIP state does
            // nothing.
            if (!accountInfo.isActivated()) {
                ActivityLauncher.openAccountCenter(context);
                
            } else if (accountInfo.getVipState() == 2) {
                SdkCore.getInstance().setVipFlag(true);
                SdkCore.getInstance().getVipHandler().handle();
            }
        } else {
            loginListener.onLoginFinished(false, resultCode, new User());
        }
    }

    /**
     * A null or empty greeting shows nothing. Otherwise it uses the game's current activity while
     * that activity is not finishing, and the application context if not.
     */
    public static void showGreeting(String greeting) {
        if (!TextUtils.isEmpty(greeting)) {
            Activity activity;
            if ((activity = SdkCore.getInstance().getCurrentActivity()) != null
                    && !activity.isFinishing()) {
                // Show message box under current activity of game.
                new DialogGreeting(activity).show(greeting);
            } else {
                // Show message box on top.
                new DialogGreeting(SdkCore.getInstance()
                        .getAppContext()).show(greeting);
            }
        }
    }

    /**
     * The callback is swapped in before the re-entry check, so a second call during a running
     * login redirects that login's result to the new callback and then returns.
     */
    public void login(Activity activity, OperateCenter.OnLoginFinishedListener callback) {
        if (callback != null) {
            loginListener = callback;
        }
        if (this.loggingIn) {
            return;
        }

        this.loggingIn = true;
        
        // Without a network the caller gets code -2 at once. loggingIn is cleared here because no
        // validate callback will run to clear it.
        if (NetworkUtils.getNetworkType(activity).equals(NetworkUtils.NONE)) {
            loginListener.onLoginFinished(false, -2, new User());
            loggingIn = false;
            return;
        }
        
        // The config load is not awaited: validation below starts at once, and a failed load is
        // ignored.
        configLoader.load(true, new ConfigLoader.ConfigCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(JSONObject data) {
                // Update ProductInfo.
                SdkCore.getInstance()
                        .getProductInfo()
                        .update(data.optJSONObject("operate_config"));
            }
        });

        // Non-silent validation, so a missing session makes ServerValidator show its progress
        // dialog and fetch a login URL.
        validator.validate(activity, false, new LoginValidateCallback(activity));
    }

    /**
     * Shows a loading dialog and sends a HEAD request to the main URL. A success opens
     * LoginActivity with url as login_url. A failure reports an event and opens it with backup as
     * login_url, so both extras hold the backup. onFinish dismisses the dialog after either
     * outcome.
     */
    final void openWebLogin(final Context context, final String url, final String backup) {
        Logger.debugFormat("loginUrl=%s\n, backup=%s", url, backup);

        final FtnnProgressDialog progressDialog = FtnnProgressDialog.createAndShow(context,
                ResourceUtils.getString("m4399_ope_loading_page"));
        AsyncHttpClient http = new AsyncHttpClient(true, 80, 443);
        http.head(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                    Throwable e) {
                // The event payload holds the probed URL plus the status code (and backup, if
                // any), written as a request-param string under "response".
                JSONObject object = new JSONObject();
                try {
                    object.put("url", url);
                    RequestParams params = new RequestParams();
                    params.put("statusCode", statusCode);
                    if (backup != null) {
                        params.put("errorResponse", backup);
                    }
                    object.put("response", params.toString());

                    EventLogger.report("login.web.validate_main", object);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                Logger.debug("oauth2Login: " + url);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_url", backup);
                intent.putExtra("backup_url", backup);
                context.startActivity(intent);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.debug("oauth2Login: " + url);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_url", url);
                intent.putExtra("backup_url", backup);
                context.startActivity(intent);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Bridges ServerValidator results to loginListener for one login() call. It holds the activity
     * that the later dialogs and web login need.
     */
    class LoginValidateCallback implements ServerValidator.ValidateListener {
        private final Activity activity;

        LoginValidateCallback(Activity activity) {
            this.activity = activity;
        }

        /**
         * Routes on the returned URL. "authorize.do" starts the one-key check. A URL containing
         * "false" reports code 19 with a null user. Any other URL, or none, reports code 25 with
         * an empty User.
         */
        @Override
        public void invalidated(int errorCode, String url, String backup) {
            if (url != null) {
                if (url.contains("authorize.do")) {
                    // This dialog stays up until the one-key switch check or the one-key init
                    // answers; QuickLoginCallback and its listener dismiss it.
                    final FtnnProgressDialog dialog = FtnnProgressDialog.createAndShow(activity,
                            ResourceUtils.getString("m4399_ope_loading_page"));
                    ThirdLoginChecker.checkThirdLoginSwitch(new QuickLoginCallback(dialog, url,
                            backup));
                } else if (url.contains("false")) {
                    loginListener.onLoginFinished(false, 19, null);
                } else {
                    // Wrong url.
                    loginListener.onLoginFinished(false, 25, new User());
                }
            } else {
                loginListener.onLoginFinished(false, 25, new User());
            }

            AccountLoginManager.this.loggingIn = false;
        }

        /**
         * Marks the account center as logged in and runs the activation and VIP steps. It then
         * tells the user center before reporting code 16 with the validated user.
         */
        @Override
        public void validated(User accountInfo) {
            AccountCenterState.setLoggedIn(true);

            if (accountInfo.isActivated()) {
                if (accountInfo.getVipState() == 2) {
                    SdkCore.getInstance().setVipFlag(true);
                    SdkCore.getInstance().getVipHandler().handle();
                }
            } else {
                ActivityLauncher.openAccountCenter(activity);
            }

            SdkCore.getInstance().getUserCenter().onLogin();
            loginListener.onLoginFinished(true, 16, accountInfo);
            
            AccountLoginManager.this.loggingIn = false;
        }


        /**
         * Keeps the loading dialog and both URLs so that every failed one-key step can fall back
         * to openWebLogin with the same URLs.
         */
        class QuickLoginCallback implements ThirdLoginChecker.SwitchCallback {
            private final FtnnProgressDialog dialog;
            private final String url;
            private final String backup;

            QuickLoginCallback(FtnnProgressDialog dialog, String url, String backup) {
                this.dialog = dialog;
                this.url = url;
                this.backup = backup;
            }

            @Override
            public void onUnavailable() {
                dialog.dismiss();
                openWebLogin(activity, url, backup);
            }

            @Override
            public void onAvailable() {
                Logger.debug("quick login test 4 getClientId :" + SdkCore.getInstance().getGameConfig().getClientId());
                Options options = new Options()
                        .debuggable(false)
                        .appContext(SdkCore.getInstance().getAppContext());
                LoginNonPassword.init(options, new Client().withId(SdkCore.getInstance().getGameConfig().getClientId()),
                        new QuickLoginInitListener());
            }


            /**
             * One object serves as the init listener, the login listener and the multi-account
             * negotiator, which is why it is passed twice to LoginNonPassword.login.
             */
            class QuickLoginInitListener implements OnResultListener, OnLoginFinishedListener, AccountNegotiation {
                @Override
                public void onResult(long code, String message) {
                    Logger.debug("quick login test 4 init code :" + code);
                    Logger.debugFormat("4399Login", "When LoginNonPassword inited: " + code + ", "
                            + message);
                    dialog.dismiss();
                    // Code 0 means init succeeded, so the one-key login starts; any other code
                    // goes to the web login.
                    if (code == 0L) {
                        LoginNonPassword.login(activity, this, this);
                        return;
                    }
                    openWebLogin(activity, url, backup);
                }

                @Override
                public void onLoginFinished(long code, String msg, cn.m4399.operate.control.onekey.api.User session) {
                    // Any non-zero code falls back to the web login. On 0 the session uid and
                    // access token are stored as uid and state.
                    if (code != 0L) {
                        openWebLogin(activity, url, backup);
                        return;
                    }
                    try {
                        SdkCore.getInstance().getUserInfo().restore(new JSONObject().put("uid", session.uid()).put("state", session.accessToken()));
                    } catch (JSONException e) {
                        Logger.warn(e.getMessage());
                    }
                    // Validation then runs again with this same callback, so the result comes back
                    // through validated() or invalidated() like a normal login.
                    validator.validate(activity, false, LoginValidateCallback.this);
                }

                /**
                 * When the phone matches several accounts a selection dialog is shown; cancelling
                 * it falls back to the web login.
                 */
                @Override
                public void onMultiAccount(String phone, List<AccountCandidate> candidates) {
                    new AccountSelectDialog(activity, phone, candidates, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            openWebLogin(activity, url, backup);
                        }
                    }).show();
                }
            }
        }
    }
}
