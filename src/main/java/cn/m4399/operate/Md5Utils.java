/*
 * Streams a file through MD5 in 8 KB chunks and renders the 16-byte digest as 32 lower-case hex
 * chars.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 文件的 MD5（小写十六进制），读取失败时返回空串
     */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff keeps negative bytes two digits wide, so -1 prints as "ff"
                // rather than as a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.warn("md5 of " + file + " failed: " + e);
            // A failure is logged as a warning and returns "", never null.
            return "";
        }
    }
}
