/*
 * AES-GCM string encryption keyed by a random 128-bit key kept in preferences. getKey() supplies
 * the key. encrypt() emits Base64 of a fresh 12-byte IV followed by the ciphertext and tag, and
 * decrypt() reverses that layout with the same key.
 */
package cn.m4399.operate;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** SecureStore 的加解密：AES-GCM（密文前 12 字节为 IV），密钥在本机首次使用时随机生成并保存。 */
final class CryptoUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Synchronized so that two first-time callers cannot each generate and store a different key;
     * later calls return the stored Base64 string.
     */
    static synchronized String getKey() {
        Context context = AppContext.getContext();
        String key = PrefsHelper.getString(context, "secure_store_key", null);
        if (key == null) {
            key = Base64.encodeToString(random(16), Base64.NO_WRAP);
            PrefsHelper.putString(context, "secure_store_key", key);
        }
        return key;
    }

    static String encrypt(String key, String value) throws GeneralSecurityException {
        // A new IV is drawn on each call, since GCM must not reuse an IV under one key.
        byte[] iv = random(12);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(value.getBytes(UTF8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    static String decrypt(String key, String value) throws GeneralSecurityException {
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        byte[] iv = new byte[12];
        System.arraycopy(in, 0, iv, 0, iv.length);
        // Input shorter than 12 bytes fails in arraycopy. A wrong key or altered bytes fail the
        // 128-bit tag check with a GeneralSecurityException.
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, iv.length, in.length - iv.length), UTF8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static byte[] random(int n) {
        byte[] bytes = new byte[n];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
