/*
 * Turns the two Base64 strings of a slider captcha, the background and the block, into bitmaps
 * held in one CaptchaImage.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.graphics.BitmapFactory;
import android.util.Base64;

public class CaptchaImageFactory {
    public static CaptchaImage create(String background, String block) {
        CaptchaImage image = new CaptchaImage();
        byte[] bytes = Base64.decode(background, Base64.DEFAULT);
        // BitmapFactory returns null for bytes it cannot decode, so either picture can be null.
        image.background = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        bytes = Base64.decode(block, Base64.DEFAULT);
        image.block = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return image;
    }
}
