/*
 * Checks whether the running app needs an upgrade. start picks a writable work directory: external
 * storage when the write permission is held, otherwise the app cache. Only if the cache directory
 * cannot be used does it ask for the permission. A background thread then resolves the installed
 * APK's path and computes its MD5. It sends the device, the version code and that MD5 to the
 * update endpoint. Failed requests and unexpected codes are reported to the event logger. Every
 * CheckResult is delivered through the callback on the thread of the Handler given to the
 * constructor. The fields locateDir, apkPath and md5 are set by earlier steps and read by later
 * ones, so the order start, ensureDir, resolveApkPath, hasLocalApk, requestUpdate matters.
 */
package cn.m4399.operate.control.update;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import cn.m4399.common.permission.PermissionCallback;
import cn.m4399.common.permission.PermissionManager;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.CheckResult;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.BlockingHttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.UpgradeInfo;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    public interface CheckCallback {
        void onResult(CheckResult result);
    }

    protected Context context;

    private String locateDir;
    private String apkPath;
    private String md5;

    private CheckCallback callback;

    private final BlockingHttpClient api;
    private final Executor executor;

    public UpdateChecker(Context context, CheckCallback callback, final Handler handler) {
        this.context = context;
        this.callback = callback;

        api = BlockingHttpClient.create();
        // Wraps the caller's Handler, so notifyResult runs the callback on that handler's looper
        // rather than on the worker thread.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    private void requestUpdate() {
        SdkCore sdk = SdkCore.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", sdk.getDevice());
        params.put("versioncode", String.valueOf(sdk.getGameConfig().getVersionCode()));
        params.put("md5File", md5);

        // This is a blocking call made on UpdateThread. A null response is treated as a network
        // failure below.
        final JSONObject response = api.getJson(ApiEndpoints.CHECK_UPDATE, params);
        Logger.debug("check locate context, params: " + params + ", result: " + response);
        if (response == null) {
            JSONObject event = new JSONObject();
            try {
                event.put("params", params.toString());
                EventLogger.report("init.update", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Code 17 carries a resource key as its message, and the result is still delivered
            // through the callback.
            notifyResult(new CheckResult(17,
                    "m4399_ope_update_result_network_error"));
        } else {
            String code = "";
            // The isNull guard leaves code as "" when the key is absent or JSON null. That value
            // matches neither accepted code, so it is reported.
            if (!response.isNull("code")) {
                code = response.optString("code");
            }

            // Codes other than 10501 and 200 are only logged as events. The response is still
            // passed on below, and CheckResult interprets it.
            if (!"10501".equals(code) && !"200".equals(code)) {
                JSONObject event = new JSONObject();
                try {
                    event.put("params", params.toString());
                    RequestParams responseInfo = new RequestParams();
                    responseInfo.put("statusCode", code);
                    responseInfo.put("errorResponse", response.toString());
                    event.put("response", responseInfo.toString());
                    EventLogger.report("init.update", event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            notifyResult(new CheckResult(locateDir, response));
        }
    }

    /**
     * Runs on UpdateThread. The && order matters: resolveApkPath sets apkPath, which hasLocalApk
     * reads, and hasLocalApk sets md5, which requestUpdate sends.
     */
    private void checkAndRequest() {
        // Prepare locating context.
        if (resolveApkPath(context) && hasLocalApk())
            requestUpdate();
        else {
            notifyResult(new CheckResult(UpgradeInfo.APK_CHECK_STORAGE_ERROR,
                    "m4399_ope_check_storage_error"));
        }
    }

    public static boolean isAutoCheckEnabled() {
        // Both the game config flag and the SDK-wide skip flag must allow it. The skip flag is set
        // when the storage permission is denied in start.
        return SdkCore.getInstance().getGameConfig().isAutoCheckUpdate() && !SdkCore.getInstance().isUpdateCheckSkipped();
    }

    private void startCheckThread() {
        // The work directory is placed under the external storage root. It is used only after the
        // write permission has been confirmed.
        locateDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "m4399_sdk" + File.separator + "locate";

        if (ensureDir(locateDir)) {
            new UpdateThread("Upgrade-Thread").start();
        } else {
            notifyResult(new CheckResult(UpgradeInfo.APK_CHECK_STORAGE_ERROR,
                    "m4399_ope_check_storage_error"));
        }
    }

    /**
     * Besides the boolean, this fills md5 as a side effect, and only when the file exists and is
     * readable.
     */
    private boolean hasLocalApk() {
        boolean hasApk = false;

        if (!StringUtils.isEmpty(apkPath)) {
            File apk = new File(apkPath);
            if (apk.exists() && apk.canRead()) {
                md5 = Md5Utils.fileMd5(apk);
                hasApk = true;
            }
        }
        return hasApk;
    }

    public void start() {
        PermissionManager pm = SdkCore.getInstance().getPermissionManager();

        // This is a three-way choice: external storage with the permission, the cache directory
        // without it, and a permission request only when the cache directory fails.
        if (pm.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startCheckThread();
        } else {
            // Cache without sdcard in some device.
            locateDir = context.getCacheDir().getAbsolutePath() + File.separator + "m4399_sdk"
                    + File.separator + "locate";

            if (ensureDir(locateDir)) {
                new UpdateThread("Upgrade-Thread").start();
            } else {
                // If the user denies, the update check is skipped and the callback is never called
                // with a result.
                pm.request(context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startCheckThread();
                    }

                    @Override
                    public void onDenied() {
                        SdkCore.getInstance().skipUpdateCheck();
                    }
                }, ResourceUtils.getString("m4399_rationale_storage_permission"),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        }
    }

    public String getApkPath() {
        return apkPath;
    }

    /**
     * 解析本地APK路径
     */
    private boolean resolveApkPath(Context context) {
        boolean res = false;

        // sourceDir is the path of the installed APK, which is hashed to identify the current
        // build.
        ApplicationInfo ai = NetworkUtils.getApplicationInfo(context);
        if (ai != null) {
            apkPath = ai.sourceDir;
            res = true;
        }

        return res;
    }

    /**
     * 确保用户目录存在，若是不存在，则创建。
     */
    private boolean ensureDir(String dirPath) {
        boolean enough = false;

        Logger.debugf("user storage: %s", dirPath);
        File dirPathFile = new File(dirPath);
        // An existing directory is accepted as is; otherwise mkdirs must succeed before the space
        // check runs.
        if (dirPathFile.exists() || dirPathFile.mkdirs()) {
            // 开放所有人目录读和进入权限
            FileUtils.setPermissions(dirPathFile, "755");
            // Check user storage enough.
            StatFs stat = new StatFs(dirPathFile.getPath());
            // Each factor is shifted right by 10, so the product is roughly free megabytes. For
            // example, 512000 blocks of 4096 bytes give 500 * 4 = 2000, which passes the 200
            // threshold.
            long unusedSize = (stat.getAvailableBlocks() >> 10) * (stat.getBlockSize() >> 10);
            if (unusedSize > 200) enough = true;
        }

        return enough;
    }

    /**
     * Posts through the executor, so callers on any thread get the callback on the handler's
     * thread.
     */
    private void notifyResult(final CheckResult result) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private class UpdateThread extends Thread implements Runnable {

        public UpdateThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // The thread has no Runnable target, so super.run() does nothing; the real work is
            // checkAndRequest.
            super.run();
            checkAndRequest();
        }
    }
}
