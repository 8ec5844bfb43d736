/*
 * Maps result codes reported to the game onto Chinese descriptions, held in one static SparseArray
 * filled once at class load: negative codes for init, process and network failures, UpgradeInfo's
 * codes for update checks, and 16 to 25 for login.
 */
package cn.m4399.operate;

import android.util.SparseArray;

/**
 * 回调给游戏的结果码及其说明。
 */
public class ResultMessages {
    public static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        // A code put twice keeps its last message, and get() on an unlisted code returns null.
        MESSAGES.put(-153, "SDK未初始化或进程被杀");
        MESSAGES.put(-4, "SDK进程被杀");
        MESSAGES.put(-2, "网络连接失败");
        MESSAGES.put(UpgradeInfo.APK_CHECK_NO_UPDATE, "已是最新版本");
        MESSAGES.put(UpgradeInfo.APK_CHECK_NEED_UPDATE, "有新版本需要更新");
        MESSAGES.put(UpgradeInfo.APK_CHECK_PARAM_ERROR, "检查更新参数错误");
        MESSAGES.put(UpgradeInfo.APK_CHECK_STORAGE_ERROR, "存储空间不足");
        MESSAGES.put(UpgradeInfo.APK_CHECK_APK_MD5, "安装包校验失败");
        MESSAGES.put(UpgradeInfo.APK_CHECK_ERROR, "检查更新出错");
        MESSAGES.put(UpgradeInfo.APK_CHECK_UNKNOWN_ERROR, "检查更新未知错误");
        MESSAGES.put(UpgradeInfo.APK_CHECK_INVALID_CHECK, "已接入自动更新，不能手动检查");
        MESSAGES.put(16, "登录成功");
        MESSAGES.put(18, "用户取消登录");
        MESSAGES.put(19, "登录失败");
        MESSAGES.put(21, "SDK初始化未完成");
        MESSAGES.put(25, "登录地址错误，登录失败");
    }
}
