package cn.m4399.example;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.recharge.ui.activity.RechargeActivity;

/**
 * The start: runs the example game under Robolectric (the host), against the stand-in server, making
 * the calls given in -Dsteps (space separated, e.g. "init login getCurrentAccount"), each followed by
 * a few seconds of the main looper so that its callbacks arrive; then prints the requests the
 * stand-in received. Run with: mvn test -Dtest=ExampleRun -Dsteps="init login"; with -Dmode=quicksdk
 * the steps go through the QuickSDK channel adapter instead (QuickSdkHost).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServerProcess.start();
        installGame();
        ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
        ExampleGame game = controller.get();
        long wait = Long.getLong("step.millis", 4000);
        boolean quickSdk = "quicksdk".equals(System.getProperty("mode"));
        if (quickSdk) QuickSdkHost.setUp();
        java.util.Set<android.app.Dialog> shownDialogs = new java.util.HashSet<>();
        String player = "player";
        for (String step : System.getProperty("steps", "init").trim().split("\\s+")) {
            System.out.println("[example] >>> " + step);
            if (step.startsWith("login") || step.startsWith("switchAccount")) player = step.contains(":") ? step.split(":", 2)[1] : "player";
            if (quickSdk) QuickSdkHost.run(game, step);
            else game.run(step);
            if (step.equals("init") && !quickSdk) Host.idleUntil(() -> game.initFinished, 30000);
            Host.idleFor(wait);
            if (step.startsWith("shouldQuitGame:") || step.startsWith("exit:")) { // the player's tap on the quit dialog: confirm or cancel
                ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(step.endsWith(":cancel") ? "alert_cancel" : "alert_sure")).performClick();
                Host.idleFor(500);
            }
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (shownDialogs.add(d)) {
                    ExampleGame.print("dialog", d instanceof android.app.AlertDialog
                            ? Shadows.shadowOf((android.app.AlertDialog) d).getTitle() + " / " + Shadows.shadowOf((android.app.AlertDialog) d).getMessage()
                            : d.getClass().getName());
                }
            }
            Intent started;
            List<Activity> hosts = new ArrayList<>(Collections.singletonList(game));
            for (int i = 0; i < hosts.size(); i++) {
                while ((started = Shadows.shadowOf(hosts.get(i)).getNextStartedActivity()) != null) {
                    ExampleGame.print("started", started.getComponent() != null ? started.getComponent().getClassName() : started.toString());
                    if (started.getComponent() != null && LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                        // the player's part on the web login page: "login:<username>" picks the account
                        hosts.add(WebLogin.play(started, player, "123456").get());
                    }
                    if (started.getComponent() != null && RechargeActivity.class.getName().equals(started.getComponent().getClassName())) {
                        // the cashier the recharge opened: its channels ("(x)": not payable for this amount)
                        RechargeActivity cashier = Robolectric.buildActivity(RechargeActivity.class, started).setup().get();
                        Host.idleFor(wait);
                        android.widget.Adapter channels = ((android.widget.GridView) cashier.findViewById(
                                cn.m4399.operate.ResourceUtils.getId("cashier_channels"))).getAdapter();
                        List<String> names = new ArrayList<>();
                        for (int c = 0; c < channels.getCount(); c++) {
                            names.add(((cn.m4399.recharge.model.PayIco) channels.getItem(c)).sdkName + (((android.widget.ListAdapter) channels).isEnabled(c) ? "" : "(x)"));
                        }
                        ExampleGame.print("cashier", ((android.widget.TextView) cashier.findViewById(
                                cn.m4399.operate.ResourceUtils.getId("cashier_amount"))).getText(), names);
                        hosts.add(cashier);
                    }
                }
            }
            for (android.view.View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(game.getWindowManager())).getViews()) {
                if (v instanceof cn.m4399.operate.ui.widget.ball.AssistView && v.getParent() != null) { // the floating ball's window
                    ExampleGame.print("ball", "x=" + ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).x, "y=" + ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).y);
                }
            }
        }
        System.out.println("[example] requests the stand-in server received:");
        System.out.print(StubServerProcess.requests());
    }

    /** The device's part: release 1 of the game is installed (from the stand-in's CDN), with storage to spare; no game box. */
    private static void installGame() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(app).declareActionUnbindable("com.m4399.gamecenter.aidl.channel.service");
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        java.io.File apk = new java.io.File(app.getFilesDir(), "base.apk");
        try (java.io.InputStream in = new java.net.URL("https://cdn.sdk-host.example/update/game-1.apk").openStream()) {
            java.nio.file.Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }
}
