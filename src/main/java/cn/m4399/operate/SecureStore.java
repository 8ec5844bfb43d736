/*
 * Encrypts values before writing them to a named preferences file and decrypts them on read, using
 * the key from CryptoUtils.getKey. Both methods lock on the class and swallow every failure.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全存储类
 */
public class SecureStore {
    public static String getSecure(Context context, String file, String key) {
        synchronized (SecureStore.class) {
            // A null context, or an empty file or key, returns null, as does a missing value or
            // any decryption error.
            if (context == null || StringUtils.isEmpty(file) || StringUtils.isEmpty(key)) return null;
            String result = null;
            try {
                // 获取密文
                String encrypted = PrefsHelper.read(context, file, key, "");
                if (!StringUtils.isEmpty(encrypted)) {
                    result = CryptoUtils.decrypt(CryptoUtils.getKey(), encrypted);
                }
            } catch (Throwable t) {
                // ignore
            }
            return result;
        }
    }

    public static void putSecure(Context context, String file, String key, String value) {
        synchronized (SecureStore.class) {
            // Invalid arguments, and any encryption or write error, make the method return
            // silently; nothing signals failure to the caller.
            if (StringUtils.isEmpty(file) || StringUtils.isEmpty(key) || context == null) return;
            try {
                String encrypted = CryptoUtils.encrypt(CryptoUtils.getKey(), value);

                Map<String, String> elements = new HashMap<>();
                elements.put(key, encrypted);
                PrefsHelper.write(context, file, elements);
            } catch (Throwable t) {
                // ignore
            }
        }
    }
}
