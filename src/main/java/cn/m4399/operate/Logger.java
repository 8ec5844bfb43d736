package cn.m4399.operate;

/**
 * The sdk's logger; the same logger as {@link Logger2}, to which every call goes.
 */
public class Logger {

    private static Object[] args(Object[] params) {
        return params == null || params.length == 0 ? null : params;
    }

    public static void debug(String msg, Object... params) {
        Logger2.logDebug(msg, args(params));
    }

    public static void debugFormat(String msg, Object... params) {
        debug(msg, params);
    }

    public static void debugf(String msg, Object... params) {
        debug(msg, params);
    }

    public static void log(Object msg, Object... params) {
        debug(String.valueOf(msg), params);
    }

    public static void logFormat(String msg, Object... params) {
        debug(msg, params);
    }

    public static void verbose(String msg, Object... params) {
        Logger2.logVerbose(msg, args(params));
    }

    public static void info(String msg, Object... params) {
        Logger2.logInfo(msg, args(params));
    }

    public static void notice(String msg, Object... params) {
        info(msg, params);
    }

    public static void warn(String msg, Object... params) {
        Logger2.logWarn(msg, args(params));
    }

    public static void warnf(String msg, Object... params) {
        warn(msg, params);
    }

    public static void error(String msg, Object... params) {
        Logger2.logError(msg, args(params));
    }

    public static void dump(String msg) {
        Logger2.dumpObject(msg);
    }
}
