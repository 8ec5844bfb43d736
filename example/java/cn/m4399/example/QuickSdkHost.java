/*
 * Drives the QuickSDK channel adapter for 4399 in place of QuickSDK itself. setUp writes the
 * orientation and the app key into AppConfig and registers a notifier for init, login, switch
 * account, logout and exit, each of which only prints what it receives. setUp has to run before
 * the first run step, so that the adapter's results have notifiers to reach. run then maps one
 * step name to one adapter call.
 */
package cn.m4399.example;

import android.app.Activity;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.sj4399.SdkAdapter;
import com.quicksdk.apiadapter.sj4399.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

/**
 * QuickSDK mode of the example (-Dmode=quicksdk): the example does the host's part, calling the
 * channel adapter as QuickSDK would and printing what its notifiers receive.
 */
final class QuickSdkHost {

    static void setUp() {
        // Config values the adapter reads from AppConfig; they are set here, before any "init"
        // step can call the adapter.
        AppConfig.getInstance().setConfigValue("screenOrientation", "sensorLandscape");
        AppConfig.getInstance().setConfigValue("channel_app_key", ExampleGame.GAME_KEY);
        // Each setter returns the QuickSDK instance, so all five notifiers are registered in one
        // chain.
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {
                    public void onSuccess() {
                        ExampleGame.print("quicksdk init onSuccess");
                    }

                    public void onFailed(String message, String trace) {
                        // The trace argument is dropped; only the message is printed.
                        ExampleGame.print("quicksdk init onFailed", message);
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    public void onSuccess(UserInfo userInfo) {
                        ExampleGame.print("quicksdk login onSuccess", userInfo);
                    }

                    public void onFailed(String message, String trace) {
                        ExampleGame.print("quicksdk login onFailed", message);
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    public void onSuccess(UserInfo userInfo) {
                        ExampleGame.print("quicksdk switchAccount onSuccess", userInfo);
                    }

                    public void onFailed(String message, String trace) {
                        ExampleGame.print("quicksdk switchAccount onFailed", message);
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    public void onSuccess() {
                        ExampleGame.print("quicksdk logout onSuccess");
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    public void onSuccess() {
                        ExampleGame.print("quicksdk exit onSuccess");
                    }
                });
    }

    static void run(Activity activity, String step) {
        // Only setGameRoleInfo reads the part after the colon, so any argument given to the other
        // steps is ignored.
        String[] parts = step.split(":", 2);
        switch (parts[0]) {
            case "init":
                // Init, login, logout and exit return nothing here; their results come back
                // through the notifiers set in setUp.
                SdkAdapter.getInstance().init(activity);
                break;
            case "login":
                UserAdapter.getInstance().login(activity);
                break;
            case "getUserInfo":
                ExampleGame.print("quicksdk getUserInfo", UserAdapter.getInstance().getUserInfo(activity));
                break;
            case "setGameRoleInfo":
                GameRoleInfo role = new GameRoleInfo();
                // With no argument the server id is "1": "setGameRoleInfo:7" sends 7, and a plain
                // "setGameRoleInfo" sends 1.
                role.setServerID(parts.length > 1 ? parts[1] : "1");
                UserAdapter.getInstance().setGameRoleInfo(activity, role, false);
                ExampleGame.print("quicksdk setGameRoleInfo", role.getServerID());
                break;
            case "logout":
                UserAdapter.getInstance().logout(activity);
                break;
            case "exit":
                SdkAdapter.getInstance().exit(activity);
                break;
            case "versions":
                // Prints the adapter's SDK sub-version and the channel SDK version as one pair.
                ExampleGame.print("quicksdk versions", SdkAdapter.getInstance().getSdkSubVersion(),
                        SdkAdapter.getInstance().getChannelSdkVersion());
                break;
            default:
                ExampleGame.print("unknown quicksdk step", step);
        }
    }

    private QuickSdkHost() {
    }
}
