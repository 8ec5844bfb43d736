/*
 * Logs anti-addiction events to logcat and, in debug builds, appends them to AntiLog.txt in the
 * app's external files directory. The static block runs once, on first use, and fixes the path,
 * the debug flag, a three-thread pool and the date format. File writes go through the pool, and
 * writeToFile is synchronized so lines from different threads are not mixed within a line.
 */
package cn.m4399.operate.control.anti;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SdkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AntiLog {
    private static final String logPath;
    private static final boolean debugEnabled;
    private static final ExecutorService executor;
    private static final SimpleDateFormat dateFormat;
    static {
        Context context = SdkCore.getInstance().getContext();
        // A null context at first use leaves logPath null. Because these fields are final, that
        // turns file logging off for the rest of the process.
        logPath = context == null ? null : context.getExternalFilesDir("") + File.separator + "AntiLog.txt";
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        // 1. 有 externalDir；2. 使用 debug 版本的 sdk
        debugEnabled = logPath != null && config != null && config.isDebugEnabled();
        executor = debugEnabled ? Executors.newFixedThreadPool(3) : null;
        dateFormat = debugEnabled ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA) : null;
    }

    static void log(final String message, final Object... args) {
        try {
            // Debug builds log at debug level, all others at verbose.
            if (AntiLog.debugEnabled) {
                Logger.debug(message, args);
            } else {
                Logger.verbose(message, args);
            }

            // Log for debug release.
            if (AntiLog.debugEnabled && !TextUtils.isEmpty(message)) {
                // Each line is written on a pool thread, so the order in the file can differ from
                // the order of calls.
                AntiLog.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        writeToFile(message, args);
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Formatting happens here, off the calling thread. A format or IO error is swallowed and the
     * line is dropped.
     */
    private static synchronized void writeToFile(String message, Object... args) {
        OutputStreamWriter osw = null;

        try {
            if (args != null) {
                message = String.format(message, args);
            }

            // Opens the file in append mode for each line, and the finally block closes it.
            osw = new OutputStreamWriter(new FileOutputStream(AntiLog.logPath, true));

            osw.write(AntiLog.dateFormat.format(new Date()));
            osw.write(" : ");
            osw.write(message);
            osw.write("\n");
            osw.flush();
        } catch (Throwable e) {
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
