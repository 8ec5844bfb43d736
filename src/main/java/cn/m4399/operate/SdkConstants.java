/*
 * Static configuration: a payment gateway URL, a public key used when posting to that gateway, and
 * an initialized flag. The fields are public and not final, so any code can reassign them.
 */
package cn.m4399.operate;

public final class SdkConstants {

    public static String ALIPAY_URL = "https://mobilegw.alipay.com/mgw.htm";
    // 用于支付宝post RSA 公钥
    public static String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";
    /**
     * Starts false; nothing in this class changes it.
     */
    public static boolean initialized = false;
}
