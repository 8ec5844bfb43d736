/*
 * Robolectric tests cover updating the game. They check a manual check, a patch download and
 * install, and an automatic check with its dialog. They also check the error answers for a down
 * server, a game key with automatic update, a damaged installed APK and a missing one. Setup
 * downloads release 1 into the app's files and points the application's sourceDir at it, since
 * patches are built against that file. The game key passed to init decides which check answer a
 * test gets.
 */
package cn.m4399.operate.control.update;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.ui.widget.DialogUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final String CDN = "https://cdn.sdk-host.example/update/";
    private Activity activity;
    private File installedApk;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1 << 20 = 1,048,576 total, free and available blocks for external storage and
        // the cache dir. Free-space queries on these paths then get a non-zero answer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(app.getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        // the device has release 1 of the game installed
        installedApk = new File(app.getFilesDir(), "base.apk");
        fetch(CDN + "game-1.apk", installedApk);
        // The SDK reads the installed package from sourceDir, so it now sees the downloaded
        // release 1.
        app.getApplicationInfo().sourceDir = installedApk.getPath();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Copies the URL's body into the file, replacing any existing one.
     */
    private static void fetch(String url, File to) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void init(String gameKey) throws Exception {
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(activity).setGameKey(gameKey).build());
        TestGame.init(activity);
    }

    /**
     * Runs doCheck with a callback that stores into a one-element array. The test fails if no
     * answer arrives within 20 s.
     */
    private UpgradeInfo check() throws Exception {
        final UpgradeInfo[] info = {null};
        OperateCenter.getInstance().doCheck(activity, upgradeInfo -> info[0] = upgradeInfo);
        assertTrue(Host.idleUntil(() -> info[0] != null, 20000));
        return info[0];
    }

    @Test
    public void manualCheckDownloadAndInstallBuildTheNewApkFromAPatch() throws Exception {
        init("40027");
        UpgradeInfo info = check();
        assertEquals(UpgradeInfo.APK_CHECK_NEED_UPDATE, info.getResultCode());
        assertEquals(UpgradeInfo.UPGRADE_TYPE_PATCH, info.getUpgradeType());
        assertEquals("2", info.getVersionCode());
        assertEquals("修复问题，优化体验", info.getUpgradeMsg());

        List<String> events = download();
        assertEquals("start", events.get(0));
        assertEquals("success", events.get(events.size() - 1));
        assertTrue(events.contains("progress"));

        // the patch and the installed release make exactly the stand-in's release 2
        File latest = File.createTempFile("latest", ".apk");
        fetch(CDN + "game-2.apk", latest);
        // The built APK sits in the cache dir's locate folder when that exists, otherwise on
        // external storage, and is named after the version code 2. Matching MD5s show that
        // applying the patch to release 1 gives release 2 byte for byte.
        File built = new File(new File(activity.getCacheDir(), "m4399_sdk/locate").exists()
                ? new File(activity.getCacheDir(), "m4399_sdk/locate")
                : new File(Environment.getExternalStorageDirectory(), "m4399_sdk/locate"), "2.apk");
        assertEquals(Md5Utils.fileMd5(latest), Md5Utils.fileMd5(built));

        OperateCenter.getInstance().doInstall(activity);
        // getNextStartedActivity pops the intent that doInstall started, so it can be checked
        // once.
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(built.getPath(), install.getData().getPath());
    }

    @Test
    public void aPatchBuiltOnADamagedInstalledApkFailsItsMd5Check() throws Exception {
        init("40027");
        assertEquals(UpgradeInfo.UPGRADE_TYPE_PATCH, check().getUpgradeType());
        byte[] damaged = Files.readAllBytes(installedApk.toPath());
        // XOR with the non-zero 0x55 always changes the middle byte. The patched result then
        // differs from release 2, and the download ends with the APK MD5 failure code.
        damaged[damaged.length / 2] ^= 0x55;
        Files.write(installedApk.toPath(), damaged);
        List<String> events = download();
        assertEquals("fail " + UpgradeInfo.APK_CHECK_APK_MD5, events.get(events.size() - 1));
    }

    @Test
    public void aCheckWhileTheServerIsDownAnswersTheGame() throws Exception {
        init("40027");
        // Switches the stub server's update endpoint down. The finally block switches it back, so
        // later tests are not affected even if the assertion fails.
        new URL(CDN.replace("update/", "stub/update-down?down=true")).openStream().close();
        try {
            assertEquals(17, check().getResultCode());
        } finally {
            new URL(CDN.replace("update/", "stub/update-down?down=false")).openStream().close();
        }
    }

    /** doDownload, until it succeeds or fails: what its listener heard. */
    private List<String> download() throws Exception {
        final List<String> events = new ArrayList<>();
        OperateCenter.getInstance().doDownload(activity, new OperateCenter.OnDownloadListener() {
            public void onDownloadStart() {
                events.add("start");
            }

            // Each progress callback must report no more bytes downloaded than the total.
            public void onDownloadProgress(long total, long downloaded) {
                assertTrue(downloaded <= total);
                events.add("progress");
            }

            public void onDownloadSuccess() {
                events.add("success");
            }

            public void onDownloadFail(int code, String msg) {
                events.add("fail " + code);
            }
        });
        // The toString check matches any "fail <code>" entry, whatever the code.
        assertTrue(Host.idleUntil(() -> events.contains("success") || events.toString().contains("fail"), 20000));
        return events;
    }

    @Test
    public void gameWithAutoUpdateAdoptedIsRefusedAManualCheck() throws Exception {
        init("40029");
        assertEquals(UpgradeInfo.APK_CHECK_INVALID_CHECK, check().getResultCode());
    }

    @Test
    public void automaticCheckShowsTheUpdateDialogAndInstallsTheVerifiedDownload() throws Exception {
        init("40028");
        // With this key the check runs on its own after init, without doCheck. Clicking the
        // dialog's right button starts the download, which ends in an install intent.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogUpdate, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getId("btn_dialog_right")).performClick();
        assertTrue(Host.idleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The title is read from the latest dialog after the install intent.
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("tv_dialog_title"))).getText().toString();
        assertTrue(title, title.contains("1.2"));
    }

    @Test
    public void aCheckWithoutTheInstalledApkIsAStorageError() throws Exception {
        // sourceDir points at a file that does not exist before init. The check then answers with
        // the storage error, and SdkCore is still available afterwards.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = new File(installedApk.getParent(), "missing.apk").getPath();
        init("40027");
        assertEquals(UpgradeInfo.APK_CHECK_STORAGE_ERROR, check().getResultCode());
        assertNotNull(SdkCore.getInstance());
    }
}
