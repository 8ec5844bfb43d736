package cn.m4399.operate.control.onekey.api;

/**
 * 登录结束
 */
public interface OnLoginFinishedListener {

    /**
     * @param code 参见 {@link Code}
     * @param msg 状态信息
     * @param session 用户登录 session
     */
    void onLoginFinished(long code, String msg, User session);
}
