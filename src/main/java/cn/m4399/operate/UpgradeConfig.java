/*
 * Builds one upgrade's download settings from the server result and the UpgradeInfo, choosing
 * patch or full-package keys by upgrade type. The expected MD5 always belongs to the full APK.
 * verifyApk hashes apkFile and caches the outcome, which isApkValid then returns.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.io.File;

/**
 * 一次升级的下载配置：下载地址、大小、MD5、是否强制、整包或差分包，以及本地文件路径
 */
public class UpgradeConfig {

    private final UpgradeInfo upgradeInfo;
    private final String downloadUrl;
    private final long downloadSize;
    private final String apkMd5;
    private final File apkFile;
    private final File patchFile;
    /**
     * False until verifyApk runs; it is not recomputed when the file changes.
     */
    private boolean apkValid;

    public UpgradeConfig(String locateDir, JSONObject result, UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
        // One flag picks all the keys below: a patch reads patch_url and patch_size, otherwise
        // apk_url and apk_size.
        boolean patch = upgradeInfo.getUpgradeType() == UpgradeInfo.UPGRADE_TYPE_PATCH;
        downloadUrl = result.optString(patch ? "patch_url" : "apk_url");
        downloadSize = result.optLong(patch ? "patch_size" : "apk_size");
        apkMd5 = result.optString("apk_md5");
        // Named by version code in locateDir; for version 120 this is 120.apk, and a patch upgrade
        // also gets 120.patch.
        apkFile = new File(locateDir, upgradeInfo.getVersionCode() + ".apk");
        // Null for a full upgrade; isPatch tests exactly this.
        patchFile = patch ? new File(locateDir, upgradeInfo.getVersionCode() + ".patch") : null;
    }

    public boolean isForceUpdate() {
        return upgradeInfo.isCompel();
    }

    public boolean isPatch() {
        return patchFile != null;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /** 下载的目标文件：差分包或整包 */
    public File getDownloadFile() {
        // For version 120 as a patch this returns 120.patch, otherwise 120.apk.
        return isPatch() ? patchFile : apkFile;
    }

    public File getApkFile() {
        return apkFile;
    }

    /** 校验新安装包的 MD5 */
    public void verifyApk() {
        // Always checks apkFile, not the patch. A missing file or a differing hash gives false,
        // and a null hash also compares unequal.
        apkValid = apkFile.exists() && apkMd5.equalsIgnoreCase(Md5Utils.fileMd5(apkFile));
    }

    public boolean isApkValid() {
        return apkValid;
    }
}
