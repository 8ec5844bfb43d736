/*
 * Sends one old daily log through an ErrorReporter, then deletes older log files from the
 * directory. Names are sorted as strings, so names starting with yyyyMMdd sort oldest first.
 * Today's log is never touched; the newest other log is sent, every file before it is deleted, and
 * the sent file is deleted too when the report succeeds. With three files the last being today's,
 * the middle one is sent; on success the first two go, on failure only the first.
 */
package cn.m4399.operate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogCleaner {
    private File logDir = null;
    private ErrorReporter reporter = null;

    public LogCleaner(String dirPath, ErrorReporter reporter) {
        this.logDir = new File(dirPath);
        this.reporter = reporter;
    }

    /**
     * Wraps the log text in a JSON object with type "id" and the text under error; returns an
     * empty string if building fails.
     */
    private static String toErrorJson(String content) {
        JSONObject root = new JSONObject();
        String errJson = "";
        try {
            root.put("type", "id");
            root.put("error", content);
            errJson = root.toString();
        } catch (Exception e) {
            // 出错时返回空字符串
        }
        return errJson;
    }

    /**
     * Synchronized, so calls on the same cleaner run one at a time.
     */
    final synchronized void cleanOldLogs() throws JSONException {
        if (logDir != null && logDir.exists() && logDir.isDirectory()) {
            if (logDir.list().length == 0) {
                return;
            }

            List<String> fileNames = new ArrayList<String>();
            for (String name : logDir.list()) {
                fileNames.add(name);
            }
            // Plain string order; it matches date order only because names begin with yyyyMMdd.
            Collections.sort(fileNames);

            // 始终排除最后一天的日志。
            String readyToClear = fileNames.get(fileNames.size() - 1);
            int endIndex = fileNames.size();
            Date date = Calendar.getInstance().getTime();
            String fmtYmd = new SimpleDateFormat("yyyyMMdd").format(date);
            String todayLogName = fmtYmd + ".log";

            // 最后一天是今天的日志时，保留它并提交倒数第二天的日志。
            if (readyToClear.equals(todayLogName)) {
                // If today's log is the only file, nothing is sent or deleted.
                if (fileNames.size() < 2) {
                    return;
                }
                readyToClear = fileNames.get(fileNames.size() - 2);
                endIndex--;
            }

            // The chosen file's contents are read through LogFiles and passed to the reporter as
            // the error text.
            String json = LogFiles.readLog(logDir.getAbsolutePath(), readyToClear);

            // 提交日志文件给日志收集器
            if (!reporter.report(toErrorJson(json))) {
                // 提交失败，保留该日志
                endIndex--;
            }

            int i = 0;
            while (i < endIndex) {
                final String fileName = fileNames.get(i);
                File file = new File(logDir, fileName);
                file.delete();
                i++;
            }
        }
    }
}
