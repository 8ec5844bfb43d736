/*
 * Runs the in-app upgrade flow as a process-wide singleton. checkVersion starts an UpdateChecker.
 * When a result needs an update, the callback stores the UpgradeConfig, creates an ApkDownloader
 * and marks the check as done. The default listener shows the update dialog, or an error dialog.
 * Accepting the update starts a download, tracked by a loading dialog with limited retries. The
 * downloader later signals MSG_APK_READY to the main-thread handler, which installs the APK or
 * starts a fresh check. setContext must be called with a live Activity before checkUpdate, and
 * downloadApk does nothing until a check has produced a downloader.
 */
package cn.m4399.operate.control.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.m4399.operate.ApkDownloader;
import cn.m4399.operate.CheckResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.UpgradeConfig;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.DialogErrorMsg;
import cn.m4399.operate.ui.widget.DialogLoading;
import cn.m4399.operate.ui.widget.DialogUpdate;

public class UpdateManager {

    /**
     * Assigned only when a check reports that an update is needed; the dialogs and the APK-ready
     * handler read it.
     */
    private UpgradeConfig upgradeConfig;
    private static UpdateManager instance;

    protected Context context;
    /**
     * The default listener used by checkUpdate. It runs on the main thread because the checker
     * posts results there.
     */
    private OperateCenter.OnCheckFinishedListener checkListener =
            new OperateCenter.OnCheckFinishedListener() {
                @Override
                public void onCheckResponse(UpgradeInfo upgradeInfo) {
                    int code = upgradeInfo.getResultCode();

                    switch (code) {
                        case UpgradeInfo.APK_CHECK_NEED_UPDATE:
                            // Shows either the forced dialog or the dismissible one, depending on
                            // upgradeConfig.
                            showForceUpdateDialog();
                            break;

                        case UpgradeInfo.APK_CHECK_NO_UPDATE:
                            Logger.info(upgradeInfo.getResultMsg());
                            break;

                        default:
                            // An error dialog is shown only on an Activity that is not finishing,
                            // since a dialog needs a live window.
                            if (context != null && context instanceof Activity
                                    && !((Activity) context).isFinishing())
                                new DialogErrorMsg(context,
                                        code, upgradeInfo.getResultMsg()).show();
                            break;
                    }
                }
            };

    private DialogUpdate updateDialog;
    private DialogLoading loadingDialog;
    private UpdateChecker checker;
    private ApkDownloader downloader;

    private OperateCenter.OnDownloadListener downloadListener =
            new OperateCenter.OnDownloadListener() {

                @Override
                public void onDownloadStart() {
                    // Show loading dialog on downloading.
                    loadingDialog = new DialogLoading(context);
                    // Cancelling stops the transfer. For a forced update the update dialog comes
                    // back, so the user cannot leave without updating.
                    loadingDialog.setOnLeftClickListener(new DialogCommon.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            Logger.verbose("cancel request download ");
                            cancelDownload();
                            loadingDialog.close();

                            if (upgradeConfig.isForceUpdate()) updateDialog.show();
                        }
                    });
                    loadingDialog.setUpgradeConfig(upgradeConfig);

                    // For a forced update, back-press dismissal is disabled as well.
                    if (upgradeConfig.isForceUpdate()) {
                        loadingDialog.setCancelable(false);
                    }

                    loadingDialog.show();
                    loadingDialog.startProgress();

                }

                @Override
                public void onDownloadProgress(long max, long current) {
                    // Only the current byte count is forwarded; max is not used here.
                    loadingDialog.setProgress(current);
                }

                @Override
                public void onDownloadSuccess() {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.showComplete();
                        loadingDialog.setCancelEnabled(false);
                    }

                    // The main-thread handler is passed on, so readiness comes back as
                    // MSG_APK_READY in handleMessage.
                    downloader.prepareInstall(handler, checker.getApkPath());
                }

                @Override
                public void onDownloadFail(int code, String reason) {
                    Toast.makeText(context, ResourceUtils.getString("m4399_ope_network_error_when_downloading"),
                            Toast.LENGTH_SHORT).show();
                    // The counter lives on the singleton, so failed attempts add up across every
                    // download in this instance's lifetime.
                    if (retryCounter.canRetry()) {
                        retryCounter.recordRetry();

                        // Retrying waits for the user to press retry. It cancels the old transfer,
                        // then starts a new download with a new loading dialog.
                        loadingDialog.setOnRetryListener(new DialogLoading.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // Cancel last download progress.
                                cancelDownload();

                                loadingDialog.close();
                                startDownload();
                            }
                        });
                    } else {
                        Toast.makeText(context,
                                ResourceUtils.getString("m4399_ope_retry_too_many_times"),
                                Toast.LENGTH_SHORT).show();

                        // Once retries are used up, both dialogs close and the downloader is
                        // released, which ends the flow.
                        loadingDialog.dismiss();
                        updateDialog.dismiss();

                        releaseDownloader();
                    }
                }
            };

    private void cancelDownload() {
        downloader.cancel();
    }

    private void releaseDownloader() {
        if (null != downloader)
            downloader.release();
    }

    private void startDownload() {
        downloadApk(downloadListener);
    }

    /**
     * Bound to the main looper, so the dialog and toast work in handleMessage runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ApkDownloader.MSG_APK_READY) {
                if (loadingDialog != null) loadingDialog.dismiss();

                // the download thread has checked the built APK's MD5 (ApkDownloader.download)
                if (!upgradeConfig.isApkValid()) {
                    Toast.makeText(context, ResourceUtils.getString("m4399_ope_install_abnormal_apk"),
                            Toast.LENGTH_LONG).show();
                    // Release downloader.
                    releaseDownloader();
                    // Releases the downloader first, then runs a new check, which happens only if
                    // auto-check is enabled.
                    checkUpdate();
                } else {
                    // The install dialog is shown before install, so the user can start the
                    // install again with its right button.
                    showUpdateDialog();
                    downloader.install();
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage.
            return false;
        }
    });

    /**
     * checked becomes true after any check result, even an error. downloaded becomes true once
     * downloadApk gets past its guard.
     */
    private boolean checked = false;
    private boolean downloaded = false;

    private RetryCounter retryCounter = new RetryCounter();

    /**
     * 获取实例
     *
     * @return updateManager
     */
    public static UpdateManager getInstance() {
        // Creation is lazy and locked on the class, so concurrent first calls share one instance.
        synchronized (UpdateManager.class) {
            if (instance == null) {
                instance = new UpdateManager();
            }
            return instance;
        }
    }

    private synchronized void showForceUpdateDialog() {
        updateDialog = new DialogUpdate(context);
        updateDialog.setUpgradeConfig(upgradeConfig);
        updateDialog.setOnRightClickListener(new DialogCommon.OnRightClickListener() {
            @Override
            public void onClick() {
                updateDialog.dismiss();
                startDownload();
            }
        });

        if (upgradeConfig.isForceUpdate()) {
            // A forced dialog gets no left-button listener, so it offers no way to dismiss it.
            updateDialog.showForced();
        } else {
            updateDialog.setOnLeftClickListener(new DialogCommon.OnLeftClickListener() {
                @Override
                public void onClick() {
                    updateDialog.dismiss();
                }
            });
            updateDialog.showNormal();
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private UpdateManager() {
    }

    /**
     * 自动检测程序升级更新。
     *
     * @see #checkVersion(OperateCenter.OnCheckFinishedListener)
     * @see #downloadApk(OperateCenter.OnDownloadListener)
     */
    public void checkUpdate() {
        boolean enabled = UpdateChecker.isAutoCheckEnabled();
        Logger.info("Auto check and update APK enabled? : " + enabled);
        if (enabled) {
            checkVersion(checkListener);
        }
    }

    /**
     * Replaces any existing update dialog with one whose right button installs instead of
     * downloading.
     */
    private void showUpdateDialog() {
        if (null != updateDialog) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        updateDialog = new DialogUpdate(context);
        updateDialog.setUpgradeConfig(upgradeConfig);

        if (upgradeConfig.isForceUpdate()) {
            updateDialog.showForced();
        } else {
            updateDialog.setOnLeftClickListener(new DialogCommon.OnLeftClickListener() {
                @Override
                public void onClick() {
                    updateDialog.dismiss();
                }
            });
            updateDialog.showNormal();
        }
        updateDialog.setOnRightClickListener(new DialogCommon.OnRightClickListener() {
            @Override
            public void onClick() {
                install();
            }
        });
    }

    /**
     * The two checks below only log. The install is attempted whenever a downloader exists.
     */
    public void install() {
        if (!checked) {
            Logger.verbose("You have not check apk upgrade information...");
        }

        if ((downloader == null || !downloader.hasLocalSource()) && !downloaded) {
            Logger.verbose("You have no downloaded source or local source to install...");
        }

        if (downloader != null) {
            downloader.install();
        }
    }

    /**
     * 设置 Activity
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 销毁实例
     */
    public void destroy() {
        // Clears only the static reference. The next getInstance builds a fresh manager with reset
        // flags and a new retry counter.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 检测新版本
     *
     * @see #checkUpdate()
     */
    public void checkVersion(final OperateCenter.OnCheckFinishedListener listener) {
        UpdateChecker.CheckCallback callback = new UpdateChecker.CheckCallback() {
            @Override
            public void onResult(CheckResult result) {
                // notify result.
                Logger.verbose("Check context finished, " + result);
                // Other result codes leave upgradeConfig and any earlier downloader as they were.
                if (result.getCode() == UpgradeInfo.APK_CHECK_NEED_UPDATE) {
                    upgradeConfig = result.getUpgradeConfig();
                    downloader = ApkDownloader.create(context, upgradeConfig);
                }

                listener.onCheckResponse(result.getUpgradeInfo());

                // mark as checked;
                checked = true;
            }
        };
        // A new checker is built for each call. Its results are posted to the main looper.
        checker = new UpdateChecker(context, callback, new Handler(Looper.getMainLooper()));
        checker.start();
    }

    /**
     * 下载新版本
     *
     * @see #checkUpdate()
     */
    public void downloadApk(final OperateCenter.OnDownloadListener listener) {
        // Without a finished check that produced a downloader, there is nothing to fetch, so the
        // call is logged and ignored.
        if (!checked || downloader == null) {
            Logger.info("Have you checked if new version filt or have local filt source?");
            return;
        }

        boolean existLocalSource = downloader.hasLocalSource();
        // A local source already present skips the download: the APK is installed right away and
        // the install dialog is shown.
        if (checked && existLocalSource) {
            downloader.install();
            showUpdateDialog();
        } else {
            downloader.download(listener);
        }

        // Set even when the download has only been started, not finished.
        downloaded = true;
    }
}
