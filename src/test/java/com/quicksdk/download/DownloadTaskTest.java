/*
 * Robolectric tests that run DownloadTask against StubServerProcess and check the message codes it
 * sends to a main-looper Handler. Each test records msg.what or msg.obj in its callback, calls
 * startDownload, and then waits with Host.idleUntil until the recorded list meets a condition
 * before asserting.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.example.Host;
import cn.m4399.example.StubServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void downloadsTheApkUnderTheProductsFolderAndReportsEachStage() throws Exception {
        StubServerProcess.start();
        // This code must appear as a path segment of the saved file, as the last assertion checks.
        AppConfig.getInstance().setProductCode("p40027");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> messages = new ArrayList<>();
        DownloadTask task = new DownloadTask(activity, new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        task.startDownload("https://cdn.sdk-host.example/update/game-2.apk", "game.apk");
        assertTrue(Host.idleUntil(() -> messages.contains(5) || messages.contains(4), 20000));
        assertEquals(Integer.valueOf(2), messages.get(0));
        assertTrue(messages.contains(3));
        // A run that ends in 4 passes the wait above but fails here.
        assertEquals(Integer.valueOf(5), messages.get(messages.size() - 1));
        File apk = new File(task.createDownloadDir(), "game.apk");
        // length() is 0 for a missing file, so this also needs the file to exist with content; the
        // path is shown if the assertion fails.
        assertTrue(apk.getPath(), apk.getPath().contains("/gameApk/p40027/") && apk.length() > 0);
    }

    @Test
    public void aFailedDownloadReportsTheError() throws Exception {
        StubServerProcess.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> errors = new ArrayList<>();
        // Only code 4 is recorded; for any other code the callback returns false, which leaves
        // that message to the Handler's default handling.
        DownloadTask task = new DownloadTask(activity, new Handler(Looper.getMainLooper(), msg -> msg.what == 4 && errors.add(msg.obj)));
        task.startDownload("https://cdn.sdk-host.example/update/missing.apk", "game.apk");
        assertTrue(Host.idleUntil(() -> !errors.isEmpty(), 20000));
    }
}
