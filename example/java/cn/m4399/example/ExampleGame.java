/*
 * An Activity that plays the game's part around OperateCenter. onCreate builds and applies the SDK
 * config, and then run takes one text step at a time and maps it to one SDK call, printing each
 * return value and callback through print. A step is split at its first colon into a name and an
 * optional argument. Some steps act as the device or the player instead: they set the SIM through
 * Robolectric shadows, advance the main looper and collect banner texts, or click a view on the
 * newest shown dialog. initFinished is set by the init callback, so a caller can wait on it.
 */
package cn.m4399.example;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.User;

/**
 * An example game: it hosts the SDK as a game would, builds its config, inits the SDK and makes the
 * calls it is given, printing every callback with its values. It plays the game's part only.
 */
public class ExampleGame extends Activity {

    /**
     * Also sent as the channel app key by QuickSdkHost, so both modes use the same game key.
     */
    static final String GAME_KEY = "40027";

    /**
     * Held for the activity's whole life; onCreate gives it its config before any run step uses
     * it.
     */
    private final OperateCenter center = OperateCenter.getInstance();
    /**
     * It is volatile so that a caller polling it sees the write made in onInitFinished, whichever
     * thread delivers that callback.
     */
    volatile boolean initFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.getBoolean is true only when the system property example.debug equals "true",
        // ignoring case, so debug is off unless -Dexample.debug=true is given.
        OperateCenterConfig config = new OperateCenterConfig.Builder(this)
                .setGameKey(GAME_KEY)
                .setOrientation(0)
                .setDebugEnabled(Boolean.getBoolean("example.debug"))
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
                .build();
        // The config goes in here, before any step reaches run, so "init" always finds it set.
        center.setConfig(config);
    }

    static void print(String what, Object... values) {
        // deepToString also prints the contents of nested arrays; print("isLogin", true) writes
        // "[example] isLogin [true]".
        System.out.println("[example] " + what + " " + Arrays.deepToString(values));
    }

    static String describe(User user) {
        // Null-safe, so callbacks that pass no user print "null" instead of throwing.
        return user == null ? "null" : user.toString();
    }

    /** Makes one call, named as on the command line ("name" or "name:argument"). */
    public void run(String step) {
        // The limit of 2 keeps later colons in the argument: "setServer:a:b" gives the name
        // setServer and the argument "a:b". With no colon, arg is null. getResultMsg and sim then
        // throw, and play still prints "played null". recharge falls back to 6.
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : null;
        switch (parts[0]) {
            case "init":
                center.init(this, new OperateCenter.OnInitGloabListener() {
                    @Override
                    public void onInitFinished(boolean isLogin, User user) {
                        initFinished = true;
                        // initFinished is set before printing, so a poller may see it before this
                        // line is printed.
                        print("onInitFinished", isLogin, describe(user));
                    }

                    @Override
                    public void onUserAccountLogout(boolean fromUserCenter) {
                        print("onUserAccountLogout", fromUserCenter);
                    }

                    @Override
                    public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
                        print("onSwitchUserAccountFinished", fromUserCenter, describe(user));
                    }
                });
                break;
            case "login":
                center.login(this, (success, resultCode, user) -> print("onLoginFinished", success, resultCode, describe(user)));
                break;
            case "switchAccount":
                // The switch result comes through the same callback shape as login and is printed
                // under the same name, onLoginFinished.
                center.switchAccount(this, (success, resultCode, user) -> print("onLoginFinished", success, resultCode, describe(user)));
                break;
            case "logout":
                center.logout();
                print("logout");
                break;
            case "isLogin":
                print("isLogin", center.isLogin());
                break;
            case "getCurrentAccount":
                print("getCurrentAccount", describe(center.getCurrentAccount()));
                break;
            case "getCacheAccounts":
                // The cast makes the array a single vararg element rather than spreading it over
                // values; deepToString then prints it as one nested list.
                print("getCacheAccounts", (Object) center.getCacheAccounts());
                break;
            case "removeCacheAccount":
                // Prints the account that was asked for next to the SDK's return value, so a
                // failed removal shows which name was tried.
                print("removeCacheAccount", arg, center.removeCacheAccount(arg));
                break;
            case "setServer":
                center.setServer(arg);
                print("setServer", arg);
                break;
            case "getResultMsg":
                print("getResultMsg", arg, OperateCenter.getResultMsg(Integer.parseInt(arg)));
                break;
            case "getVersion":
                print("getVersion", OperateCenter.getVersion());
                break;
            case "recharge":
                // The amount defaults to 6 when no argument is given ("recharge:30" gives 30); the
                // product name and the server id are fixed.
                center.recharge(this, arg == null ? 6 : Integer.parseInt(arg), "元宝", "server-1",
                        (success, resultCode, msg) -> print("onRechargeFinished", success, resultCode, msg));
                break;
            case "bindPhone":
                center.bindPhone(this, (code, msg) -> print("onPhoneBindResult", code, msg));
                break;
            case "checkBindPhoneState":
                center.checkBindPhoneState((state, msg) -> print("onCheckPhoneBindState", state, msg));
                break;
            case "nameAuthentication":
                center.nameAuthentication(this, new OperateCenter.NameAuthSuccessListener() {
                    @Override
                    public void onAuthSuccess(int isAdult) {
                        print("onAuthSuccess", isAdult);
                    }

                    @Override
                    public void onCancel() {
                        print("onCancel");
                    }
                });
                break;
            case "shouldQuitGame":
                // ExampleRun clicks the confirm or cancel button of the dialog this opens when the
                // step is written "shouldQuitGame:sure" or "shouldQuitGame:cancel".
                center.shouldQuitGame(this, isShutDown -> print("onQuitGame", isShutDown));
                break;
            case "showGameForum":
                center.showGameForum(this);
                print("showGameForum");
                break;
            case "doCheck":
                center.doCheck(this, (UpgradeInfo info) -> print("onCheckResponse", info));
                break;
            case "doDownload":
                center.doDownload(this, new OperateCenter.OnDownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        print("onDownloadStart");
                    }

                    @Override
                    public void onDownloadProgress(long total, long downloaded) {
                        print("onDownloadProgress", total, downloaded);
                    }

                    @Override
                    public void onDownloadSuccess() {
                        print("onDownloadSuccess");
                    }

                    @Override
                    public void onDownloadFail(int code, String msg) {
                        print("onDownloadFail", code, msg);
                    }
                });
                break;
            case "doInstall":
                center.doInstall(this);
                print("doInstall");
                break;
            case "sim":
                // the device's SIM (the host's part): "sim:<operator code>,<number>", e.g. sim:46011,13300000001
                String[] sim = arg.split(",");
                // Taken from the Application so that the shadow changes below are what the SDK
                // sees when it asks the same service.
                android.telephony.TelephonyManager tm = getApplication().getSystemService(android.telephony.TelephonyManager.class);
                // The operator code and number are split from the argument at the comma; with no
                // comma, sim[1] is out of range and the step throws.
                org.robolectric.Shadows.shadowOf(tm).setSimOperator(sim[0]);
                org.robolectric.Shadows.shadowOf(tm).setLine1Number(sim[1]);
                // Phone-state, phone-number and SMS permissions are granted so that the SDK can
                // read the SIM values set above.
                org.robolectric.Shadows.shadowOf(getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.READ_PHONE_NUMBERS, android.Manifest.permission.READ_SMS);
                print("sim", sim[0], sim[1]);
                break;
            case "oneKeySwitch":
                // the platform's third-login switch on the stand-in: "oneKeySwitch:on" / "oneKeySwitch:off"
                try {
                    // Posts the form key=…&value=N, where N is 1 only for the exact argument "on"
                    // and 0 for anything else, including no argument. getResponseCode sends the
                    // request and returns the status that gets printed.
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.sdk-host.example/stub/func_switch").openConnection();
                    c.setDoOutput(true);
                    c.getOutputStream().write(("key=sdk_third_login_swith&value=" + ("on".equals(arg) ? 1 : 0)).getBytes("UTF-8"));
                    print("oneKeySwitch", arg, c.getResponseCode());
                } catch (java.io.IOException e) {
                    // A network failure is printed with the argument and does not stop the steps
                    // that follow.
                    print("oneKeySwitch", arg, e);
                }
                break;
            case "destroy":
                center.destroy();
                print("destroy");
                break;
            case "play": // <seconds> of foreground play pass, in the 5 s steps the SDK's timers count; prints the bubbles shown
                // The insertion-ordered set keeps every text seen so far, so each banner text is
                // printed once, at the first time it was seen during this step.
                java.util.Set<String> bubbles = new java.util.LinkedHashSet<>();
                // Each pass stands for 5 s: "play:12" runs for t = 0, 5 and 10, which is 15 s of
                // looper time, and labels the bubbles 5, 10 and 15.
                for (int t = 0; t < Integer.parseInt(arg); t += 5) {
                    // Advances the main looper's clock by 5 s and runs the tasks that fall due
                    // within it.
                    org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
                    try {
                        // Keeps running the looper for 300 ms of real time, so that results posted
                        // from other threads are handled before the windows are read.
                        Host.idleFor(300);
                    } catch (Exception e) {
                        // run declares no checked exceptions, so the one from idleFor is wrapped.
                        throw new IllegalStateException(e);
                    }
                    org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(getWindowManager());
                    for (android.view.View v : wm.getViews()) {
                        // Each window attached to the window manager is searched for the SDK's
                        // banner text view by its resource id.
                        android.view.View m = v.findViewById(cn.m4399.operate.ResourceUtils.getId("m4399_ope_id_banner_message"));
                        // add returns false for a text already seen, so repeats are skipped; t + 5
                        // is the time at the end of this pass.
                        if (m instanceof android.widget.TextView && bubbles.add(((android.widget.TextView) m).getText().toString())) print("bubble", t + 5, ((android.widget.TextView) m).getText());
                    }
                }
                print("played", arg);
                break;
            case "tap": // the player taps the view showing this text on the newest SDK dialog that is up
                java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
                // Goes from the newest dialog to the oldest and stops at the first one still
                // showing, so at most one dialog is tapped; if none is showing, nothing is
                // printed.
                for (int i = dialogs.size() - 1; i >= 0; i--) {
                    if (dialogs.get(i).isShowing()) {
                        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
                        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the argument,
                        // ignoring case, and only the first match is clicked.
                        dialogs.get(i).getWindow().getDecorView().findViewsWithText(found, arg, android.view.View.FIND_VIEWS_WITH_TEXT);
                        // Prints false when no view matches, or when the click found no listener
                        // to run.
                        print("tap", arg, dialogs.get(i).getClass().getSimpleName(), !found.isEmpty() && found.get(0).performClick());
                        break;
                    }
                }
                break;
            default:
                // Unknown names are printed and ignored, so a typo does not end the run.
                print("unknown step", step);
        }
    }
}
