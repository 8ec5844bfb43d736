/*
 * Holds an update check's outcome as a code plus UpgradeInfo, with UpgradeConfig only when an
 * update is offered. One constructor builds a local error from a string resource; the other reads
 * the server response.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 检查更新的结果：服务端 code 200 有新版本，10501 已是最新版本，其他为错误
 */
public class CheckResult {

    private final int code;
    private final UpgradeInfo upgradeInfo;
    private UpgradeConfig upgradeConfig;

    public CheckResult(int code, String msgResName) {
        this.code = code;
        this.upgradeInfo = new UpgradeInfo(code, ResourceUtils.getString(msgResName));
    }

    public CheckResult(String locateDir, JSONObject response) {
        String status = response.optString("code");
        String message = response.optString("message");
        JSONObject result = response.optJSONObject("result");
        // Status "200" with a missing result object falls to the else branch and counts as
        // APK_CHECK_ERROR.
        if ("200".equals(status) && result != null) {
            code = UpgradeInfo.APK_CHECK_NEED_UPDATE;
            // A previously downloaded package is looked for as <locateDir>/<version_code>.apk,
            // e.g. version_code "57" gives 57.apk. It counts only if its MD5 matches apk_md5,
            // compared ignoring case.
            java.io.File local = new java.io.File(locateDir, result.optString("version_code") + ".apk");
            boolean haveLocal = local.exists() && result.optString("apk_md5").equalsIgnoreCase(Md5Utils.fileMd5(local));
            upgradeInfo = new UpgradeInfo(code, message, result.optInt("type"),
                    result.optString("version_name"), result.optString("version_code"),
                    result.optString("upgrade_msg"), result.optString("upgrade_time"),
                    result.optString("upgrade_size"), result.optString("new_apk_size"),
                    result.optBoolean("is_compel"), haveLocal);
            upgradeConfig = new UpgradeConfig(locateDir, result, upgradeInfo);
        } else {
            // Only "10501" means no update; any other status, including an empty one, is an error.
            code = "10501".equals(status) ? UpgradeInfo.APK_CHECK_NO_UPDATE : UpgradeInfo.APK_CHECK_ERROR;
            upgradeInfo = new UpgradeInfo(code, message);
        }
    }

    public int getCode() {
        return code;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public UpgradeConfig getUpgradeConfig() {
        return upgradeConfig;
    }

    @Override
    public String toString() {
        return "CheckResult{code=" + code + ", " + upgradeInfo + "}";
    }
}
