/*
 * Public facade of the sdk, kept as one lazily created instance that forwards game calls to the
 * account, pay and update modules. init() stores the global listener and hands the activity to
 * SdkCore. Only when SdkCore reports success does initModules() build the SdkInitializer,
 * AccountCenterState and PayCenter and apply the remote config. Most entry points first call
 * ActivityChecker.isConfigMissing(); when it is true they log a warning and answer with a failure
 * value instead of touching the modules, which stay null until initModules() has run. Calls that
 * take an activity or context first store it as SdkCore's current activity.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

import cn.m4399.operate.control.accountcenter.AccountCenterState;
import cn.m4399.operate.control.initilize.SdkInitializer;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.screenshot.ScreenshotObserver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Entry point of this sdk. Call init(Activity, OnInitGloabListener) first; the other
 * methods are usable once initialization has finished.
 */
public class OperateCenter {
    public interface NameAuthSuccessListener {

        void onAuthSuccess(int isadult);

        void onCancel();
    }

    public interface OnCheckFinishedListener {
        void onCheckResponse(UpgradeInfo upgradeInfo);
    }

    public interface OnDownloadListener {
        void onDownloadFail(int resultCode, String resultMsg);

        void onDownloadProgress(long totalLen, long downloadedLen);

        void onDownloadStart();

        void onDownloadSuccess();
    }

    public interface OnCheckPhoneBindStateListener {

        void onCheckPhoneBindState(int backstate, String backmsg);
    }

    public interface OnInitGloabListener {
        void onInitFinished(boolean succeed, User user);

        void onSwitchUserAccountFinished(boolean succeed, User user);

        void onUserAccountLogout(boolean isExit);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean isSucceed, int resultCode, User userInfo);
    }

    public interface OnPhoneBindResultListener {

        void onPhoneBindResult(int backstate, String backmsg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean isShutDown);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean isSucceed, int mCurrentAmount, String msg);
    }

    public interface OnScreenshotListener {
        void onGetData(int resultCode, Intent data);
    }

    /**
     * Shared instance, created under the class lock in getInstance() and never replaced
     * afterwards.
     */
    private static OperateCenter instance;
    /**
     * accountCenter, payCenter and initializer are null until initModules() runs after a
     * successful SdkCore init, so every method that uses them needs initialization to have
     * finished first.
     */
    private AccountCenterState accountCenter;
    private OperateCenterConfig config;
    private OnInitGloabListener onInitGloabListener;
    private PayCenter payCenter;
    private SdkInitializer initializer;

    private OperateCenter() {
    }

    public static final String getVersion() {
        return "2.34.0.12";
    }

    /**
     * Use this method to get instance of OperateCenter.
     */
    public static OperateCenter getInstance() {

        // The check and the creation both run under the class monitor, so two threads making the
        // first call at the same time still get a single instance.
        synchronized (OperateCenter.class) {
            if (OperateCenter.instance == null) {
                OperateCenter.instance = new OperateCenter();
            }

            return OperateCenter.instance;
        }
    }

    /**
     * 根据错误码获取其错误说明
     */
    public static String getResultMsg(int resultCode) {
        // The code is looked up in ResultMessages.MESSAGES, and a code with no entry falls back to
        // the localized unknown-circumstance string.
        return ResultMessages.MESSAGES.get(resultCode, ResourceUtils.getString("m4399_ope_sdk_unknown_circumstance"));
    }

    public void bindPhone(final Context context,
                          final OnPhoneBindResultListener listener) {
        // Even when config is missing, the listener is still called with -4, so the caller always
        // gets an answer.
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:bindPhone()");
            listener.onPhoneBindResult(-4, "SDK进程被杀");
        } else {
            this.accountCenter.bindPhone(context, listener);
        }
    }

    public void checkBindPhoneState(
            final OnCheckPhoneBindStateListener listener) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:checkBindPhoneState()");
            listener.onCheckPhoneBindState(-4, "SDK进程被杀");
            return;
        }
        this.accountCenter.checkBindPhoneState(listener);
    }

    public void destroy() {
        Logger.info("DESTROY SDK...");
        try {
            // Tears down the data collector, then the floating ball, then the update manager; a
            // Throwable at any step is printed and stops the steps after it.
            SdkCore.getInstance().getDataCollector().stop();
            SdkCore.getInstance().getFloatingBall().destroy();
            UpdateManager.getInstance().destroy();
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void doCheck(final Context context,
                        final OnCheckFinishedListener listener) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:doCheck()");
            return;
        }
        SdkCore.getInstance().setCurrentActivity(context);
        // Once the game has adopted automatic updates, a manual check is refused and the listener
        // receives the shared InvalidUpgrade result (code 7) without contacting the update
        // manager.
        if (SdkCore.getInstance().getGameInfo().isAutoUpdateAdapted()) {
            Logger.notice("Autoupdae has been adapted, and manual locate is forbit.");
            listener.onCheckResponse(UpgradeInfo.InvalidUpgrade);
        } else {
            UpdateManager updateManager = UpdateManager.getInstance();
            updateManager.checkVersion(listener);
        }
    }

    public void doDownload(final Context context,
                           final OnDownloadListener listener) {
        final UpdateManager updateManager = UpdateManager.getInstance();
        updateManager.downloadApk(listener);
    }

    public void doInstall(final Context context) {
        final UpdateManager updateManager = UpdateManager.getInstance();
        updateManager.install();
    }

    /**
     * Get the accounts which have logined previously.
     */
    public String[] getCacheAccounts() {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:getCacheAccounts()");
            return null;
        }
        return this.accountCenter.getCacheAccounts();
    }

    public OperateCenterConfig getConfig() {
        return this.config;
    }

    /**
     * Get the logined user.
     */
    public User getCurrentAccount() {

        // Returns a fresh User instead of null when the sdk is not ready, so callers can still
        // read uid, name, nick and state, which are empty strings.
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:getCurrentAccount()");
            return new User();
        }
        return this.accountCenter.getCurrentUser();
    }

    public final OnInitGloabListener getOnInitGloabListener() {
        return onInitGloabListener;
    }

    public void init(final Activity activity,
                     final OnInitGloabListener listener) {
        // On API levels above 27 the hidden-API warning is suppressed before any other sdk work
        // starts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            enableHiddenApi();
        }

        InitHelper.getInstance().init();

        // The listener is stored before SdkCore.init because the callback in initModules() reads
        // it back through getOnInitGloabListener().
        this.onInitGloabListener = listener;
        SdkCore sdkCore = SdkCore.getInstance();
        sdkCore.setCurrentActivity(activity);
        sdkCore.init(activity, new TaskResultCallback() {

                    @Override
                    public void onResult(ApiResult result) {
                        // Modules are built only after base info loads successfully; on failure
                        // the game is told that init failed, with an empty User.
                        if (result.isSuccess()) {
                            Logger.debug("Init base info success: %s",
                                    result.toString());

                            initModules(activity);
                        } else {
                            Log.v("m4399SDK",
                                    "Init SDK Environment Failed...");
                            listener.onInitFinished(false, new User());
                        }
                    }
                }
        );
    }

    public boolean isLogin() {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:isLogin()");
            return false;
        }
        // The answer comes from the static flag on AccountCenterState, which onInitFinished in
        // initModules() sets.
        return AccountCenterState.isLoggedIn();
    }

    public void login(final Activity activity,
                      final OnLoginFinishedListener listener) {
        // The activity is recorded before the checks, so it is stored even when the call then
        // fails.
        SdkCore.getInstance().setCurrentActivity(activity);
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:login");
            listener.onLoginFinished(false, -153, null);
            return;
        }
        // Initializer not ready yet
        if (this.initializer == null || !this.initializer.isValidated()) {
            // Until SdkInitializer has validated, a login attempt fails at once with code 21 and
            // an empty User.
            listener
                    .onLoginFinished(false, 21, new User());
            return;
        }

        this.accountCenter.login(activity, listener);
        // The floating ball is shown right after the login request is handed to the account
        // center.
        SdkCore.getInstance().getFloatingBall().show(activity);
    }

    public void logout() {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:logout");
        } else {
            this.accountCenter.logout(false);
        }
    }

    public void nameAuthentication(final Activity activity,
                                   final NameAuthSuccessListener listener) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:nameAuthentication()");
        } else if (!this.isLogin()) {
            Toast.makeText(
                    activity,
                    ResourceUtils.getString("m4399_ope_error_unlogin"),
                    Toast.LENGTH_SHORT).show();
        } else {
            this.accountCenter.nameAuthentication(activity, listener);
        }
    }

    /**
     * Starts a recharge through the pay center.
     */
    public void recharge(final Context context, final int imitateAmount, final String currency,
                         final String serverName, final OnRechargeFinishedListener listener) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:recharge()");
            listener.onRechargeFinished(false, -153, ResourceUtils.getString("m4399_ope_process_killed"));
            return;
        }

        // The context becomes SdkCore's current activity before the pay center is called.
        SdkCore.getInstance().setCurrentActivity(context);
        this.payCenter.recharge(context, imitateAmount, currency, serverName, listener);
    }

    public boolean removeCacheAccount(final String uid) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:removeCacheAccount()");
            return false;
        }
        return this.accountCenter.removeCacheAccount(uid);
    }

    public void setConfig(final OperateCenterConfig config) {
        this.config = config;
    }

    public void setServer(final String serverName) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:setServer()");
        } else {
            this.accountCenter.setServer(serverName);
        }
    }

    public void setSupportExcess(final boolean enabled) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:setSupportExcess()");
        } else {
            this.payCenter.setSupportExcess(enabled);
        }
    }

    public void shouldQuitGame(final Activity activity,
                               final OnQuitGameListener listener) {
        // A null listener is handled like missing config: the call returns with only a warning.
        if (ActivityChecker.isConfigMissing() || listener == null) {
            Logger.warn("not init or sdk process is killed,method:shouldQuitGame()");
            return;
        }
        SdkCore.getInstance().setCurrentActivity(activity);
        this.accountCenter.quitGame(activity, listener);
    }

    public void showGameCircleDetail(final Activity activity,
                                     final int circleId) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:showGameCircleDetail()");
            return;
        }
        this.accountCenter.showGameCircleDetail(activity, circleId);
    }

    public void showGameCommentArea(final Activity activity) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:showGameCommentArea()");
            return;
        }
        this.accountCenter.showGameCommentArea(activity);
    }

    public void showGameForum(final Activity activity) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:showGameForum()");
            return;
        }
        this.accountCenter.showGameForum(activity);
    }

    public void switchAccount(final Activity activity,
                              final OnLoginFinishedListener listener) {
        if (ActivityChecker.isConfigMissing()) {
            Logger.warn("not init or sdk process is killed,method:switchAccount");
            listener.onLoginFinished(false, -153, null);
        } else {
            // After logout(true), the switch reuses login(), so it passes through the same
            // initializer check and floating-ball display as a first login.
            this.accountCenter.logout(true);
            this.login(activity, listener);
        }
    }

    /**
     * Through reflection, makes the String constructor of PackageParser$Package accessible and
     * sets mHiddenApiWarningShown to true on the current ActivityThread object; any failure, such
     * as a missing class or field, is logged and ignored.
     */
    @SuppressLint("PrivateApi")
    private void enableHiddenApi() {
        try {
            Class<?> parserCls = Class.forName("android.content.pm.PackageParser$Package");
            if (parserCls != null) {
                Constructor<?> parserConstructor = parserCls.getDeclaredConstructor(String.class);
                if (parserConstructor != null) {
                    parserConstructor.setAccessible(true);
                }
            }

            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            if (threadClass != null) {
                Method currentThreadMethod = threadClass.getDeclaredMethod("currentActivityThread");
                if (currentThreadMethod != null) {
                    currentThreadMethod.setAccessible(true);
                    Object activityThread = currentThreadMethod.invoke(null);
                    Field warningShownField = threadClass.getDeclaredField("mHiddenApiWarningShown");
                    warningShownField.setAccessible(true);
                    warningShownField.setBoolean(activityThread, true);
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The modules are created before initializer.init because onConfigLoaded calls applyConfig on
     * payCenter, and UpdateManager gets its context before checkUpdate runs.
     */
    private void initModules(final Activity activity) {
        this.initializer = new SdkInitializer(activity);
        this.accountCenter = new AccountCenterState(activity);
        new ScreenshotObserver(activity.getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        this.payCenter = new PayCenter(activity);
        UpdateManager.getInstance().setContext(activity);
        initializer.init(new SdkInitializer.InitListener() {
            @Override
            public void onConfigLoaded(JSONObject configObj) {
                // optJSONObject returns null for an absent key, so a module whose section is
                // missing from the remote config receives null.
                SdkCore.getInstance().getDataCollector()
                        .start(configObj.optJSONObject("operate_config"));
                payCenter.applyConfig(configObj.optJSONObject("pay_config"));
                UpdateManager.getInstance().checkUpdate();
            }

            @Override
            public void onInitFinished(boolean hasUser, User user) {
                // The global listener is told first and the logged-in flag is set afterwards, so
                // isLogin() called inside onInitFinished still returns the earlier value.
                OperateCenter.getInstance().getOnInitGloabListener()
                        .onInitFinished(hasUser, user);
                AccountCenterState.setLoggedIn(hasUser);
            }
        });
    }
}
