/*
 * Entry point behind OperateCenter's account calls; each instance method hands off to a helper
 * such as AccountLoginManager, PhoneBinder, AccountStore, UserInfo or LaunchHelper. Two static
 * flags are shared process-wide: loggedIn, and switchFailed for a failed account switch. isEnabled
 * combines them. Setting loggedIn to true, or UserInfo.prepareSwitch, clears the switch mark. The
 * constructor must run before the cached-account methods, since it initialises AccountStore with
 * the activity.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.AccountStore;
import cn.m4399.operate.AuthUserInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfoFetcher;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.fragment.LaunchHelper;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.QuitAlertDialog;

/**
 * The account center behind OperateCenter: login, logout, cached accounts, current user, phone and
 * ID binding, quit dialog and game-box pages; the static login flag the whole sdk reads.
 */
public class AccountCenterState {
    /**
     * Static, so every instance and caller sees one value; only setLoggedIn writes it.
     */
    private static boolean loggedIn;
    /**
     * Cleared by a successful login and by UserInfo.prepareSwitch.
     */
    private static boolean switchFailed;

    private final AccountLoginManager loginManager;
    private final PhoneBinder phoneBinder = new PhoneBinder();

    public AccountCenterState(Activity activity) {
        // Runs before AccountLoginManager is built, so AccountStore is ready for whatever that
        // manager needs.
        AccountStore.getInstance().init(activity);
        loginManager = new AccountLoginManager(activity);
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        AccountCenterState.loggedIn = loggedIn;
        // A logout keeps the switch mark; only a login wipes it.
        if (loggedIn) {
            switchFailed = false;
        }
    }

    public static void setSwitchFailed(boolean failed) {
        switchFailed = failed;
    }

    public static boolean isEnabled() {
        // Logged in but after a failed switch gives false; logged out is always false.
        return loggedIn && !switchFailed;
    }

    public static void reset() {
        // Clears only the stored session; the loggedIn flag is left as it was.
        SdkCore.getInstance().getUserInfo().clearSession();
    }

    public void login(Activity activity, OperateCenter.OnLoginFinishedListener listener) {
        loginManager.login(activity, listener);
    }

    public void logout(boolean onlyLocal) {
        // The first LogoutHelper argument is always false here; only onlyLocal comes from the
        // caller.
        LogoutHelper.logout(false, onlyLocal);
    }

    public void bindPhone(Context context, OperateCenter.OnPhoneBindResultListener listener) {
        phoneBinder.startBindPhone(context, listener);
    }

    public void checkBindPhoneState(OperateCenter.OnCheckPhoneBindStateListener listener) {
        phoneBinder.checkPhoneBindState(listener);
    }

    public String[] getCacheAccounts() {
        return AccountStore.getInstance().loadAccounts();
    }

    public boolean removeCacheAccount(String account) {
        return AccountStore.getInstance().removeAccount(account);
    }

    public User getCurrentUser() {
        // A new User snapshot on each call, read from the stored session.
        return SdkCore.getInstance().getUserInfo().toUser();
    }

    public void setServer(String serverName) {
        SdkCore.getInstance().getUserInfo().setServer(serverName);
    }

    public void nameAuthentication(final Activity activity, final OperateCenter.NameAuthSuccessListener listener) {
        // The dialog opens only when the fetch succeeds; on failure the fetcher shows a toast and
        // the listener is never called.
        UserInfoFetcher.fetch(activity, new UserInfoFetcher.Callback() {
            @Override
            public void onResult(AuthUserInfo config) {
                new NameAuthenticationDialog(activity, true, listener, config).show();
            }
        });
    }

    public void quitGame(Activity activity, final OperateCenter.OnQuitGameListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both buttons share this listener, and the game is told to quit only when which
                // is 1.
                listener.onQuitGame(which == 1);
            }
        };
        new QuitAlertDialog.AlertBuilder(activity).setTitle(ResourceUtils.getString("m4399_ope_quit_game_tip"))
                .setPositiveButton(ResourceUtils.getString("m4399_ope_quit_game"), click)
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), click).create().show();
    }

    public void showGameForum(Activity activity) {
        openGameBoxPage(activity, "com.m4399.gamecenter.action.GAME_FORUM", null);
    }

    public void showGameCircleDetail(Activity activity, int circleId) {
        // The circle id goes through as a string; forum and comment pages pass null.
        openGameBoxPage(activity, "com.m4399.gamecenter.action.CIRCLE_DETAIL", String.valueOf(circleId));
    }

    public void showGameCommentArea(Activity activity) {
        openGameBoxPage(activity, "com.m4399.gamecenter.action.GAME_COMMENT", null);
    }

    // The game box page when it is installed, else the circle web page, else the install prompt.
    private void openGameBoxPage(Activity activity, String action, String circleId) {
        String url = SdkCore.getInstance().getGameInfo().getCircleUrl();
        // For example, with no app handling the action and a non-empty circle URL, the web page
        // opens. If an app handles it, or the URL is empty, the LaunchHelper path runs.
        if (!AccountCenterUtils.canHandleIntent(action) && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, CustomWebActivity.class);
            intent.putExtra("custom.web.url", url);
            intent.putExtra("custom.web.title", ResourceUtils.getString("m4399_ope_index_game_circle"));
            activity.startActivity(intent);
        } else {
            // The action string is passed as the package name to LaunchHelper.
            new LaunchHelper.LaunchBuilder(activity).setPackageName(action).setCircleId(circleId)
                    .setDialogRes(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                    .setDialogMessage(ResourceUtils.getString("m4399_ope_pop_game_circle_msg")).build();
        }
    }
}
