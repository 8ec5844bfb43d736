/*
 * Reads a named file inside a log directory as UTF-8 text.
 */
package cn.m4399.operate;

import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

import java.io.File;

/** 日志目录里的日志文件。 */
final class LogFiles {
    /** 日志文件的全文（UTF-8），读不到时为空串。 */
    static String readLog(String dir, String name) {
        try {
            return EntityUtils.toString(new FileEntity(new File(dir, name), "text/plain"), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as a missing file, yields "", the same as an empty file.
            return "";
        }
    }
}
