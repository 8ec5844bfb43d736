/*
 * Maps the action string in the anti-addiction check reply to one of five actions.
 */
package cn.m4399.operate.control.anti;

/**
 * 防沉迷检查接口返回值动作
 * 
 */
public enum AntiAction {
    /**
     * 退出游戏
     */
    EXIT_GAME,
    /**
     * 完善信息
     */
    IMPROVE_INFO,
    /**
     * 换号
     */
    SWITCH_ACCOUNT,
    /**
     * 关闭弹窗
     */
    CLOSE_POPUP,
    /**
     * 弹出多个弹窗
     */
    NEW_POPUPS;
    /**
     * Matches exact lowercase strings. Any other value, including an empty one, becomes
     * CLOSE_POPUP. action must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public static AntiAction fromAction(String action) {
        AntiAction result;
        switch (action) {
            case "exit_game":
                result = EXIT_GAME;
                break;
            case "wssfxx":
                result = IMPROVE_INFO;
                break;
            case "switch_account":
                result = SWITCH_ACCOUNT;
                break;
            case "new_popups":
                result = NEW_POPUPS;
                break;
            default:
                result = CLOSE_POPUP;
                break;
        }
        return result;
    }
}
