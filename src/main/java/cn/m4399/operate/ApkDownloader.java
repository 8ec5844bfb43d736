/*
 * Fetches an upgrade package described by UpgradeConfig, turns a patch into a full APK, checks it
 * and hands it to the system installer. download streams the file on a worker thread and reports
 * progress and outcome on the main thread through mainHandler; cancel can stop it from any thread.
 * prepareInstall builds the APK off the caller's thread and then signals a Handler with
 * MSG_APK_READY; install opens the APK with an install intent. release stops a running download
 * and removes the downloaded file.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.m4399.operate.control.update.BSpatch;

/**
 * 下载升级包（整包或差分包），差分包用 BSpatch 合成新安装包，校验其 MD5，然后安装
 */
public class ApkDownloader {

    public static final int MSG_APK_READY = 0x4399;

    private final Context context;
    private final UpgradeConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel on any thread and read by the download loop; volatile makes the stop
     * visible to the worker.
     */
    private volatile boolean cancelled;

    private ApkDownloader(Context context, UpgradeConfig config) {
        this.context = context;
        this.config = config;
    }

    public static ApkDownloader create(Context context, UpgradeConfig config) {
        return new ApkDownloader(context, config);
    }

    /** 新安装包已在本地且校验通过 */
    public boolean hasLocalSource() {
        config.verifyApk();
        return config.isApkValid();
    }

    public void download(final OperateCenter.OnDownloadListener listener) {
        // Reset here, so a downloader stopped earlier can start a new download.
        cancelled = false;
        // Runs on the caller's thread; every later listener call is posted to the main thread.
        listener.onDownloadStart();
        new Thread("Apk-Download") {
            @Override
            public void run() {
                File target = config.getDownloadFile();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(config.getDownloadUrl()).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    // getContentLength is -1 when the server sends no length or the size does not
                    // fit an int, so the size from UpgradeConfig is used instead.
                    final long total = conn.getContentLength() > 0 ? conn.getContentLength() : config.getDownloadSize();
                    long done = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        // Ends at end of stream or once cancelled; the flag is checked after each
                        // read, so a cancel costs at most one more read, and those bytes are not
                        // written.
                        for (int n; (n = in.read(buffer)) > 0 && !cancelled; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long downloaded = done;
                            // One main-thread post per chunk of up to 8192 bytes, e.g. a 1 MiB
                            // file posts at least 128 progress updates.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloadProgress(total, downloaded);
                                }
                            });
                        }
                    }
                    // The streams are already closed here; a cancelled download deletes the
                    // partial file and tells the listener nothing.
                    if (cancelled) {
                        target.delete();
                        return;
                    }
                    // Patches against this app's installed APK; buildApk does nothing unless the
                    // config is a patch whose APK is not yet built.
                    buildApk(context.getApplicationInfo().sourceDir);
                    config.verifyApk();
                    final boolean valid = config.isApkValid();
                    // A failed check deletes the built APK, so the file is not left behind for a
                    // later attempt.
                    if (!valid) {
                        config.getApkFile().delete();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (valid) {
                                listener.onDownloadSuccess();
                            } else {
                                listener.onDownloadFail(UpgradeInfo.APK_CHECK_APK_MD5, "md5 mismatch");
                            }
                        }
                    });
                } catch (final Exception e) {
                    Logger.warn("download " + config.getDownloadUrl() + " failed: " + e);
                    // Any I/O or patch error drops the partial download; the failure is reported
                    // only when the download was not cancelled.
                    target.delete();
                    if (!cancelled) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadFail(UpgradeInfo.APK_CHECK_ERROR, String.valueOf(e.getMessage()));
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /** 差分包与已安装的包合成新安装包 */
    private void buildApk(String installedApkPath) {
        // An existing APK file is never overwritten; the patch result code is only logged here.
        if (config.isPatch() && !config.getApkFile().exists()) {
            int code = BSpatch.applyPatch(installedApkPath, config.getApkFile().getAbsolutePath(),
                    config.getDownloadFile().getAbsolutePath());
            Logger.debug("apply patch: " + code);
        }
    }

    /** 确保新安装包已合成，然后通知 MSG_APK_READY */
    public void prepareInstall(final Handler handler, final String installedApkPath) {
        // buildApk runs off the caller's thread; MSG_APK_READY is sent whether or not a patch was
        // applied, and its result is not checked.
        new Thread("Apk-Prepare") {
            @Override
            public void run() {
                buildApk(installedApkPath);
                handler.sendEmptyMessage(MSG_APK_READY);
            }
        }.start();
    }

    public void install() {
        File apk = config.getApkFile();
        // Mode 644 makes the file readable by other processes, so the system installer can open it
        // from the app's storage.
        FileUtils.setPermissions(apk, "644");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Deletes the download file from config; getApkFile is not touched here.
     */
    public void release() {
        cancel();
        config.getDownloadFile().delete();
    }
}
