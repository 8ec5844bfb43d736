/*
 * Eager singleton; init() only logs the SDK version, at debug level.
 */
package cn.m4399.operate;

/**
 * 进程级的一次性准备，在 SdkCore 初始化之前运行。
 */
public class InitHelper {
    private static final InitHelper instance = new InitHelper();

    public static InitHelper getInstance() {
        return instance;
    }

    public void init() {
        Logger.debug("SDK version %s", OperateCenter.getVersion());
    }
}
