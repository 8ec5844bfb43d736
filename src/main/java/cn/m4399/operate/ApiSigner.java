/*
 * Builds request signatures by joining the given strings, appending a fixed salt and hashing the
 * result with MD5 into lowercase hex. It also exposes the base URL and the host app's package
 * name.
 */
package cn.m4399.operate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名
 */
public class ApiSigner {
    /**
     * 获取接口签名
     *
     * @param parts 参与签名的字符串
     * @return 接口签名
     */
    public static String sign(final String... parts) {
        final StringBuilder sb = new StringBuilder();
        for (String item : parts) {
            sb.append(item);
        }

        // Parts are joined with no separator before the salt, so sign("a", "b") and sign("ab")
        // give the same signature.
        sb.append("ef2vx#sf*^FlklSD*9sdf(m$&qw%d7po");

        //  使用 MD5 计算摘要
        return md5Hex(sb.toString().getBytes());
    }

    static String getBaseUrl() {
        return "https://cdn.sdk-host.example";
    }

    /**
     * 获取游戏包名
     *
     * @return 包名
     */
    public static String getAppPackage() {
        // Takes the package name from the context held by AppContext.
        return AppContext.getContext().getPackageName();
    }

    /**
     * 生成给定内容的 MD5 摘要（HEX 字符串）。
     *
     * @param bytes 要计算的字节数组
     * @return HEX 字符串的摘要
     */
    private static String md5Hex(final byte[] bytes) {
        // Stays null, and is returned as null, when MD5 is unavailable; otherwise the 16-byte
        // digest becomes 32 hex characters.
        String md5Hex = null;
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final byte[] md5Bytes = md5.digest(bytes);

            StringBuilder sb = new StringBuilder();

            for (byte b : md5Bytes) {
                int ib = b & 0xFF;
                // Pads values below 0x10 with a leading zero so each byte gives exactly two
                // characters, for example 0x0a becomes "0a" rather than "a".
                if (ib < 0x10) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(ib));
            }
            md5Hex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Hex;
    }
}
