package cn.m4399.recharge.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a request value for the captcha server: the UTF-8 bytes in URL-safe Base64, one line.
 */
public class ParamEncoder {
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
