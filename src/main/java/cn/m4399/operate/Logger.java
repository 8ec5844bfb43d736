/*
 * Static wrapper over android.util.Log. init fixes the tag and a threshold, and every message is
 * prefixed with the thread id and the calling Class.method found on the stack. The many short
 * names, such as debugf or notice, forward to the same few writers.
 */
package cn.m4399.operate;

import android.util.Log;

import java.util.Locale;

/**
 * The sdk's logger.
 * 必须先调用 {@code Logger.init} 进行初始化。上层逻辑初始化并保存输出等级。
 */
public class Logger {
    private static String TAG;
    private static int level;
    private static boolean debugEnabled;

    /**
     * debug asks for DEBUG level, while a tag loggable at VERBOSE or AppContext.isDebug() forces
     * VERBOSE. Example: with neither set and debug false the level is INFO, which drops logDebug
     * and logVerbose output.
     */
    static void init(String tag, boolean debug) {
        TAG = tag;
        debugEnabled = Log.isLoggable(TAG, Log.VERBOSE) || AppContext.isDebug();
        if (debugEnabled) {
            level = Log.VERBOSE;
        } else {
            level = debug ? Log.DEBUG : Log.INFO;
        }
    }

    /**
     * Like dumpObject, but gated by debugEnabled instead of level.
     */
    public static void wtfObject(Object target) {
        if (!debugEnabled) {
            return;
        }

        String detail = target == null ? "null" : target.toString();
        Log.wtf(TAG, buildMessage("%s", detail));
    }

    public static void logError(String msg, Object... params) {
        Log.e(TAG, buildMessage(msg, params));
    }

    public static void logInfo(String msg, Object... params) {
        Log.i(TAG, buildMessage(msg, params));
    }

    public static void wtfIfDebug(String msg, Object... params) {
        if (!debugEnabled) {
            return;
        }

        Log.wtf(TAG, buildMessage(msg, params));
    }

    /**
     * Written whatever the level is.
     */
    public static void wtf(String msg, Object... params) {
        Log.wtf(TAG, buildMessage(msg, params));
    }

    public static void logDebug(String msg, Object... params) {
        // Passes when level is VERBOSE or DEBUG, and then writes at info priority.
        if (Log.DEBUG >= level) {
            Log.i(TAG, buildMessage(msg, params));
        }
    }

    static void logWarn(String msg, Object... params) {
        Log.w(TAG, buildMessage(msg, params));
    }

    static void logVerbose(String msg, Object... params) {
        if (Log.VERBOSE >= level) {
            Log.v(TAG, buildMessage(msg, params));
        }
    }

    public static void dumpObject(Object target) {
        // Same gate as logDebug: returns unless level is VERBOSE or DEBUG.
        if (Log.DEBUG < level) {
            return;
        }

        String detail = target == null ? "null" : target.toString();
        Log.wtf(TAG, buildMessage("%s", detail));
    }

    /**
     * @param msg    A string or a format string
     * @param params vararg parameters for placing into format string
     * @return A message ready to print to LogCat with location prefix
     */
    private static String buildMessage(String msg, Object... params) {
        // Without params the message is used as is, so a lone '%' is left untouched. With params,
        // a mismatched format throws from String.format.
        if (params != null && params.length > 0) {
            msg = String.format(Locale.US, msg, params);
        }

        // Frame 0 is this method and frame 1 the Logger method that called it, so the search
        // starts at 2.
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        for (int i = 2; i < trace.length; i++) {
            // Also skips Logger's nested classes, so a chain such as debugf to debug to logDebug
            // still reports the real caller.
            if (!trace[i].getClassName().startsWith(Logger.class.getName())) {
                String callingClass = trace[i].getClassName();
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                // Drops the package and outer classes: "cn.m4399.operate.HttpRequestBuilder"
                // becomes "HttpRequestBuilder", and an anonymous "MessageChecker$1" becomes "1".
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);
                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }

        // For example "[12] HttpRequestBuilder.call: sent".
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }

    public static void debug(String msg, Object... params) {
        logDebug(msg, params);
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
        logVerbose(msg, params);
    }

    public static void info(String msg, Object... params) {
        logInfo(msg, params);
    }

    public static void notice(String msg, Object... params) {
        info(msg, params);
    }

    public static void warn(String msg, Object... params) {
        logWarn(msg, params);
    }

    public static void warnf(String msg, Object... params) {
        warn(msg, params);
    }

    public static void error(String msg, Object... params) {
        logError(msg, params);
    }

    public static void dump(String msg) {
        dumpObject(msg);
    }
}
