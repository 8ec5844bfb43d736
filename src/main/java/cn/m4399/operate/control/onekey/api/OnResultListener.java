package cn.m4399.operate.control.onekey.api;

/**
 * 结果回调
 */
public interface OnResultListener {

    /**
     * @param code 结果码，参见 {@link Code} 定义
     * @param msg 消息提示
     */
    void onResult(long code, String msg);
}
