package cn.m4399.operate;

import android.util.SparseArray;

/**
 * 回调给游戏的结果码及其说明。
 */
public class ResultMessages {
    public static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        MESSAGES.put(-153, "SDK未初始化或进程被杀");
        MESSAGES.put(-4, "SDK进程被杀");
        MESSAGES.put(-2, "网络连接失败");
        MESSAGES.put(0, "已是最新版本");
        MESSAGES.put(1, "有新版本需要更新");
        MESSAGES.put(2, "检查更新参数错误");
        MESSAGES.put(3, "存储空间不足");
        MESSAGES.put(4, "安装包校验失败");
        MESSAGES.put(5, "检查更新出错");
        MESSAGES.put(6, "检查更新未知错误");
        MESSAGES.put(7, "已接入自动更新，不能手动检查");
        MESSAGES.put(16, "登录成功");
        MESSAGES.put(18, "用户取消登录");
        MESSAGES.put(19, "登录失败");
        MESSAGES.put(21, "SDK初始化未完成");
        MESSAGES.put(25, "登录地址错误，登录失败");
    }
}
